// Stand-in for the game menu engine's SDK: it logs each ad type that it is asked to show.
package com.gamemenu.engine;

import android.util.Log;

public class SDK {
	public static void onShowAd(String type) {
		Log.i("SDK", "onShowAd " + type);
	}
}
