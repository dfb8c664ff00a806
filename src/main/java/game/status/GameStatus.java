/*
 * Screen size in pixels and a game state; GiftButtonTest shows that a state of 1 keeps a press
 * from opening the gift promo.
 */
package game.status;

public final class GameStatus {
    public static int screenWidth;
    public static int screenHeight;
    public static int state;
}
