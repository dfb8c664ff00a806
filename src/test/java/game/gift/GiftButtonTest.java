/*
 * Tests the gift button and its touch logic. A subclass counts press, drag and release calls on a
 * bare sprite. A real EngineActivity supplies the instance, screen, settings and image context
 * that decide whether a press opens the promo. Each test builds a fresh activity, so flags changed
 * through reflection do not carry over. The tests check hit bounds, drag and release rules, every
 * promo blocker, one gift per release, frame cycling, recycle and reset.
 */
package game.gift;

import static com.Actiongames.shooter.en.EngineActivityTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.Actiongames.shooter.en.EngineActivity;
import com.core.graphics.Image;

import game.CGame;
import game.RemoteConfig;
import game.flyer.GameLayer;
import game.reward.GiftHandler;
import game.status.GameStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class GiftButtonTest {
    private ActivityController<EngineActivity> controller;
    private GiftButton button;

    static final class Counting extends GiftSprite {
        /**
         * Overriding the three hooks replaces the button's promo and gift actions with counters.
         */
        int presses, drags, releases;

        Counting() {
            super(null, 100, 100, null, null, "defaultpic/giftimg.png");
        }

        public void onPress() {
            presses++;
        }

        public void onDrag() {
            drags++;
        }

        public void onRelease() {
            releases++;
        }
    }

    @Before
    public void setUp() {
        // The activity sets EngineActivity.instance, CGame.remoteConfig and the image context that
        // the press checks and the image loads read.
        controller = Robolectric.buildActivity(EngineActivity.class).setup();
        // State 0 lets a press open the promo; the activity's onCreate has already set screen 4.
        GameStatus.state = 0;
        // The default image is 64x64, so the bounds are 68..132 on both axes.
        button = new GiftButton(controller.get(), 100, 100, new GameLayer(), "defaultpic/giftimg.png");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    static void tap(GiftSprite sprite) {
        // Action 0 is a down and action 1 is an up, both at the centre of the 68..132 bounds.
        sprite.onTouch(100, 100, 0, 0);
        sprite.onTouch(100, 100, 0, 1);
    }

    @Test
    public void touchPressesDragsAndReleasesInsideTheBounds() {
        final Counting sprite = new Counting();
        assertArrayEquals(new int[] { 68, 68, 132, 132 }, sprite.bounds);
        // A down outside the bounds does not press.
        sprite.onTouch(10, 10, 0, 0);
        assertEquals(0, sprite.presses);
        sprite.onTouch(100, 100, 0, 0);
        assertEquals(1, sprite.presses);
        sprite.onTouch(108, 110, 0, 2);
        sprite.onTouch(125, 110, 0, 2);
        // Two moves inside while pressed give one drag call.
        assertEquals(1, sprite.drags);
        // Leaving the bounds while pressed releases, once.
        sprite.onTouch(200, 100, 0, 2);
        // The first move outside releases; the second finds nothing pressed and does nothing.
        sprite.onTouch(210, 100, 0, 2);
        assertEquals(1, sprite.releases);
        tap(sprite);
        assertEquals(2, sprite.presses);
        assertEquals(2, sprite.releases);
    }

    @Test
    public void pressOpensTheGiftPromoOnlyWhenAllowed() throws Exception {
        tap(button);
        // One press on screen 4, state 0, with offers on and the flag unset, logs the promo.
        assertEquals(1, logged("PromoManager", "gamegift"));

        CGame.currentScreen = 3;
        tap(button);
        CGame.currentScreen = 4;
        EngineActivity.instance.offersDisabled = true;
        tap(button);
        EngineActivity.instance.offersDisabled = false;
        GameStatus.state = 1;
        tap(button);
        GameStatus.state = 0;
        final Field values = RemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Properties) values.get(CGame.remoteConfig)).setProperty("game_gift", "false");
        tap(button);
        // Screen 3, offers disabled, state 1 and a false game_gift flag each block the promo, so
        // the count is still 1.
        assertEquals(1, logged("PromoManager", "gamegift"));
    }

    @Test
    public void everyReleaseHandsOutOneGift() {
        final int before = GiftHandler.giftCount;
        tap(button);
        CGame.currentScreen = 3;
        tap(button);
        // Releases hand out gifts even on screen 3, where the press itself opens no promo.
        assertEquals(before + 2, GiftHandler.giftCount);
    }

    @Test
    public void drawCyclesTheFramesRecycleReleasesAndResetClearsTheTouch() {
        final Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Image.canvas = new Canvas(frame);
        button.loadFrames();
        button.startAnimation();
        final int[] colors = { Color.rgb(0xd9, 0x82, 0x2b), Color.rgb(0xb0, 0x3a, 0x2e),
                Color.rgb(0x7d, 0x3c, 0x98), Color.rgb(0x1f, 0x61, 0x8d), Color.rgb(0x1e, 0x84, 0x49),
                Color.rgb(0xd9, 0x82, 0x2b) };
        // Each draw shows the next of five frames, and the sixth draw wraps back to the first
        // colour.
        for (final int color : colors) {
            button.draw();
            assertEquals(color, frame.getPixel(70, 70));
        }
        button.recycle();
        assertNull(button.image);
        // A second recycle must not throw after the image is already null.
        button.recycle();

        final int before = GiftHandler.giftCount;
        button.onTouch(100, 100, 0, 0);
        button.reset();
        assertEquals(-1, button.touchState);
        button.onTouch(200, 100, 0, 2);
        // After reset the press is forgotten, so moving out of the bounds releases nothing and no
        // gift is handed out.
        assertEquals(before, GiftHandler.giftCount);
    }
}
