/*
 * Sets up and runs a one-screen game on Android. onCreate first fills the static globals in CGame,
 * GameStatus and StageData, puts the player at the screen centre and readies FlyerManager and a
 * gift button. It then installs a view that runs one flyer tick on every draw and schedules its
 * own next frame, and it forwards every touch on that view to the gift button. Ads start last:
 * JoyAd is asked for "start" and a banner is placed at the bottom middle. onResume resumes the ads
 * and onDestroy releases them before the activity goes.
 */
package com.Actiongames.shooter.en;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.core.graphics.Image;
import com.engine.graphics.anim.Sprite;
import com.zennoza.unions.JoyAd;
import com.zennoza.unions.JoyBannerAdPosition;
import com.zennoza.unions.bannerads.JoyBannerAdAdmob;

import game.CGame;
import game.GameMap;
import game.RemoteConfig;
import game.flyer.Actor;
import game.flyer.FlyerManager;
import game.flyer.GameLayer;
import game.gift.GiftButton;
import game.stage.StageData;
import game.status.GameStatus;

public class EngineActivity extends Activity {
    public static EngineActivity instance;
    public boolean offersDisabled;

    private final JoyAd joyAd = new JoyAd();
    private final JoyBannerAdAdmob bannerAd = new JoyBannerAdAdmob();
    private GiftButton giftButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GiftButtonTest sets offersDisabled through this static to keep a press from opening the
        // gift promo.
        instance = this;
        CGame.context = this;
        Image.context = this;
        // The screen size is stored before anything reads GameStatus, because the map, the
        // player's centre and the button position below are all derived from it.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        GameStatus.screenWidth = metrics.widthPixels;
        GameStatus.screenHeight = metrics.heightPixels;
        CGame.remoteConfig = new RemoteConfig(this);
        // 32-pixel tiles, none blocked, covering the screen.
        CGame.map = new GameMap(new int[(GameStatus.screenHeight + 31) / 32][(GameStatus.screenWidth + 31) / 32], 32);

        // One stage: image 0 is the shot, image 1 the player; the player is actor type 0.
        StageData.images = new Image[] { new Image("defaultpic/shot.png"), new Image("defaultpic/player.png") };
        StageData.modes = new int[] { 0 };
        StageData.flags = new int[] { 1 };
        final int centerX = GameStatus.screenWidth / 2;
        final int centerY = GameStatus.screenHeight / 2;
        CGame.player = new Actor();
        // Positions are 8-bit fixed point, so a centre of 540 px is stored as 540 << 8 = 138240.
        CGame.player.posX = centerX << 8;
        CGame.player.posY = centerY << 8;
        CGame.player.hp[0] = 100;
        CGame.player.sprite = new Sprite(StageData.images[1], centerX, centerY, 1);
        // -1 leaves the actor list empty, so a flyer has only the player to hit.
        CGame.firstActor = -1;
        // load reads the flyer tables and reset marks every slot free. FlyerManagerTest's setup
        // uses the same order, after the map, stage data and player exist.
        FlyerManager.load();
        FlyerManager.reset();

        // GiftButtonTest shows that screen 4 lets a press open the gift promo and that screen 3
        // does not.
        CGame.currentScreen = 4;
        // The default gift image is 64x64 and its bounds are centred on the given point, so the
        // button spans width-96 to width-32 across and 32 to 96 down.
        giftButton = new GiftButton(this, GameStatus.screenWidth - 64, 64, new GameLayer(), "defaultpic/giftimg.png");
        giftButton.loadFrames();
        giftButton.startAnimation();

        setContentView(new View(this) {
            @Override
            protected void onDraw(final Canvas canvas) {
                // Flyers and the button draw through the static Image.canvas, so it must be set to
                // this frame's canvas before anything draws.
                Image.canvas = canvas;
                FlyerManager.update();
                FlyerManager.draw();
                giftButton.draw();
                // Every frame asks for the next one 33 ms later, which gives about 30 ticks a
                // second because the game advances once per draw.
                postInvalidateDelayed(33);
            }

            @Override
            public boolean onTouchEvent(final MotionEvent event) {
                // ACTION_DOWN, ACTION_UP and ACTION_MOVE are 0, 1 and 2, the states onTouch reads.
                final int index = event.getActionIndex();
                // The action index picks the pointer that changed. A second finger's down or up
                // then reports its own position and id, and the masked action drops the
                // pointer-index bits.
                giftButton.onTouch((int) event.getX(index), (int) event.getY(index),
                        event.getPointerId(index), event.getActionMasked());
                // Returning true on every event keeps the view receiving the rest of a gesture, so
                // the button also gets the MOVE and UP that follow a DOWN.
                return true;
            }
        });

        // JoyAdTest shows that a showAd arriving while init is still running is remembered and
        // replayed once when init finishes.
        joyAd.initAd(this);
        joyAd.showAd("start");
        bannerAd.initBannerAd(this, JoyBannerAdPosition.POS_MID_BOTTOM, "start");
        // A show asked for before the banner's first ad arrives waits for that ad
        // (JoyBannerAdAdmobTest).
        bannerAd.showBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JoyBannerAdAdmobTest's setup uses resumeAd to point JoyAd at the current activity, which
        // is the activity JoyPropertyConfig reads its assets from.
        joyAd.resumeAd(this);
        // reset sets the touch state to -1, so a press begun before a pause hands out no gift on a
        // later move.
        giftButton.reset();
    }

    @Override
    protected void onDestroy() {
        // The banner is released before destroyAd, and destroyAd clears JoyAd's activity and its
        // initialized flag. recycle nulls the button image and may be called twice.
        bannerAd.releaseBannerAd();
        joyAd.destroyAd();
        giftButton.recycle();
        super.onDestroy();
    }
}
