/*
 * An empty class whose instances GiftButton takes as its layer argument.
 */
package game.flyer;

public class GameLayer {
}
