/*
 * A gift button that, when pressed on screen 4, shows the "gamegift" promotion if offers are not
 * disabled, the "game_gift" remote flag is on and the game status is 0. Releasing it, inside its
 * bounds or by sliding out, hands off to GiftHandler.
 */
package game.gift;

import android.content.Context;

import com.Actiongames.shooter.en.EngineActivity;
import com.core.promo.PromoManager;

import game.CGame;
import game.flyer.GameLayer;
import game.reward.GiftHandler;
import game.status.GameStatus;

public final class GiftButton extends GiftSprite {

    public GiftButton(final Context context, final int centerX,
                      final int centerY, final GameLayer layer, final String defaultPicPath) {
        super(context, centerX, centerY, layer, null, defaultPicPath);

        this.layer = layer;
        // With the glow off, draw never touches glowImage, which this class never loads. The null
        // pressed-image path passed above also means no pressed overlay is drawn.
        this.glowVisible = false;
    }

    @Override
    public final void onPress() {
        // Only screen 4 reacts; a press on any other screen does nothing here.
        switch (CGame.currentScreen) {
            case 4:
                if (!EngineActivity.instance.offersDisabled && CGame.remoteConfig.isEnabled("game_gift")
                        && GameStatus.state == 0) {
                    PromoManager.getInstance(EngineActivity.instance).show("gamegift");
                }

                break;
        }
    }

    @Override
    public final void onDrag() {
    }

    @Override
    public final void onRelease() {
        GiftHandler.handle();
    }
}
