/*
 * World position of the view's top-left corner; FlyerManagerTest shows flyers drawn at world x
 * minus Camera.x.
 */
package game.camera;

public final class Camera {
    public static int x;
    public static int y;
}
