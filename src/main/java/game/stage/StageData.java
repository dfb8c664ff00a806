/*
 * Per-stage lookup tables; FlyerManagerTest shows that an owner whose type maps to mode 0 arms a
 * shot's trigger.
 */
package game.stage;

import com.core.graphics.Image;

public final class StageData {
    // by image id
    public static Image[] images;
    // by actor type
    public static int[] modes;
    public static int[] flags;
}
