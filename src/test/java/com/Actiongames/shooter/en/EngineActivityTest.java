/*
 * Starts EngineActivity under Robolectric and checks the whole startup in one pass. It waits for
 * the ad SDK's "start" log, draws one frame and finds the gift button's pixels, checks that the
 * banner is visible, then taps the button. The tap must open the gift promo and hand out exactly
 * one gift. The logged helper is shared with the other tests, which count SDK and promo log lines
 * with it.
 */
package com.Actiongames.shooter.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import game.reward.GiftHandler;
import game.status.GameStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Launches the app as its host starts it; run alone, it is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

    /** How many lines the tag logged that end with the message; other tests count with it too. */
    public static int logged(final String tag, final String message) {
        // Matching on the message's end ignores whatever prefix the logger puts before it.
        int count = 0;
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.endsWith(message)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void startsDrawsTheGiftButtonShowsAdsAndHandsOutAGift() throws Exception {
        // setup runs create, start and resume, so onCreate's ad calls have already been made.
        final EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
        // The banner's first request fires after 1 s on its timer thread; the ad init runs on its own.
        Thread.sleep(1500);
        // Idling the main looper runs the banner work that the timer thread posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to 100 × 50 ms = 5 s, because the ad init logs from its own thread.
        for (int wait = 0; wait < 100 && logged("SDK", " start") == 0; wait++) {
            Thread.sleep(50);
        }
        assertTrue(logged("SDK", " start") > 0);

        final ViewGroup content = activity.findViewById(android.R.id.content);
        final View game = content.getChildAt(0);
        final Bitmap frame = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into a bitmap runs onDraw once, so one flyer tick runs and the button's current
        // frame is painted.
        game.draw(new Canvas(frame));
        // Any of the five gift images, at the top-left corner of the button.
        final int buttonX = GameStatus.screenWidth - 64;
        // The button spans buttonX-32 to buttonX+32 and 32 to 96, so (buttonX-30, 34) is two
        // pixels inside its top-left corner.
        final int color = frame.getPixel(buttonX - 30, 34);
        assertTrue(Integer.toHexString(color), Arrays.asList(Color.rgb(0xd9, 0x82, 0x2b), Color.rgb(0xb0, 0x3a, 0x2e),
                Color.rgb(0x7d, 0x3c, 0x98), Color.rgb(0x1f, 0x61, 0x8d), Color.rgb(0x1e, 0x84, 0x49)).contains(color));
        // The banner's layout is appended after the game view, as content's second child.
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());

        final int gifts = GiftHandler.giftCount;
        // A down then an up at the button's centre: the press opens the promo and the release
        // calls GiftHandler.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, buttonX, 64, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, buttonX, 64, 0));
        assertTrue(logged("PromoManager", "gamegift") > 0);
        assertEquals(gifts + 1, GiftHandler.giftCount);
        System.out.println("EngineActivity came up: " + game.getWidth() + "x" + game.getHeight()
                + " game view, banner shown, gift button tapped");
    }
}
