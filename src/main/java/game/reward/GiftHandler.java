/*
 * Counts the gifts handed out and logs each one under the GiftHandler tag.
 */
package game.reward;

import android.util.Log;

public final class GiftHandler {
    public static int giftCount;

    public static void handle() {
        giftCount++;
        Log.i("GiftHandler", "gift " + giftCount);
    }
}
