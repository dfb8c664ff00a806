// Stand-in for the promotion service: it logs each placement that it is asked to show.
package com.core.promo;

import android.content.Context;
import android.util.Log;

public class PromoManager {
    private static PromoManager instance;

    public static synchronized PromoManager getInstance(final Context context) {
        if (instance == null) {
            instance = new PromoManager();
        }
        return instance;
    }

    public void show(final String placement) {
        Log.i("PromoManager", "show " + placement);
    }
}
