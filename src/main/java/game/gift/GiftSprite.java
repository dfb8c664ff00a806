/*
 * A touchable sprite that draws an image centred on a point, an optional five-step frame cycle, a
 * glow that follows the finger and a pressed overlay. onTouch tests each event against a rectangle
 * fixed in the constructor and turns presses, moves and releases into calls to the subclass hooks.
 * touchState and touchId tie a release to the finger that pressed, so sliding that finger out of
 * the rectangle also counts as a release. loadFrames must run before an animated draw, and recycle
 * frees every image the sprite holds.
 */
package game.gift;

import android.content.Context;
import android.graphics.Paint;

import com.core.graphics.Image;

import game.Collision;
import game.flyer.GameLayer;

public abstract class GiftSprite extends GameLayer {
    /**
     * Static, so it is shared by all instances; reset clears it for all of them at once.
     */
    public static int idleFrames = 0;
    private int startX = 0;
    private int startY = 0;
    private int lastX = 0;
    private int lastY = 0;
    private int releaseX = 0;
    private int releaseY = 0;
    private long downTime = 0;
    private boolean isTap = false;
    protected boolean glowVisible = true;
    protected int centerX;
    protected int centerY;
    protected Context context;
    protected Image glowImage;
    protected int glowSize;
    protected Image image;
    private Image[] frameImages = new Image[4];
    private boolean animating = false;
    /**
     * Runs 0 to 4: step 0 draws the base image and steps 1 to 4 draw frameImages[0] to [3].
     */
    int frameIndex;
    protected Paint paint = new Paint();
    private Image pressedImage = null;
    protected GameLayer layer;
    private int offsetX;
    private int offsetY;
    private int dragDistance;
    /**
     * Left, top, right, bottom of the image around the centre, computed once and never moved.
     */
    protected int[] bounds = new int[4];
    protected int imageWidth;
    protected int imageHeight;

    // 0 while pressed, 1 after release
    protected int touchState = -1;
    /**
     * -1 means no finger currently owns the sprite.
     */
    private int touchId = -1;

    public GiftSprite(final Context context, final int centerX,
                      final int centerY, final GameLayer layer,
                      final String pressedImagePath, final String defaultImagePath) {
        this.context = context;
        this.centerX = centerX;
        this.centerY = centerY;
        this.layer = layer;

        if (defaultImagePath != null) {
            image = new Image(defaultImagePath);
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }
        if (pressedImagePath != null) {
            pressedImage = new Image(pressedImagePath);
        }
        // For a centre of (100,50) and a 40x20 image this gives [80,40,120,60]. Without a default
        // image the width and height stay 0, so the rectangle shrinks to the centre point.
        bounds[0] = this.centerX - (imageWidth >> 1);
        bounds[1] = this.centerY - (imageHeight >> 1);
        bounds[2] = imageWidth + bounds[0];
        bounds[3] = imageHeight + bounds[1];
    }

    // Offset of the touch from the center, clamped to half the image width
    private void updateOffset() {
        // For a radius of 20 and a touch 30,40 from the centre, the distance is 50 and the ratio
        // 0.4, giving an offset of 12,16. The compound multiply truncates back to int. A touch on
        // the centre makes the float ratio infinite, so nothing is scaled.
        offsetX = curX - centerX;
        offsetY = curY - centerY;
        dragDistance = (int) Math.sqrt(Math.abs(offsetX * offsetX + offsetY
                * offsetY));
        final float radius = (imageWidth >> 1);
        final float ratio = radius / dragDistance;
        if (ratio < 1) {
            offsetX *= ratio;
            offsetY *= ratio;
        }
    }

    public abstract void onPress();

    public abstract void onDrag();

    public abstract void onRelease();

    public final void reset() {
        idleFrames = 0;
        touchState = -1;
        touchId = -1;
        isTap = false;
    }

    String[] framePaths = { "defaultpic/giftimg_on1.png",
            "defaultpic/giftimg_on2.png", "defaultpic/giftimg_on3.png",
            "defaultpic/giftimg_on4.png" };

    public final void loadFrames() {
        for (int i = 0; i < frameImages.length; i++) {
            frameImages[i] = new Image(framePaths[i]);
        }
    }

    public final void startAnimation() {
        animating = true;
        frameIndex = 0;
    }

    /**
     * The frame advances once per call, so one cycle takes five draws.
     */
    public final void draw() {
        if (animating) {
            if (frameIndex == 0) {
                image.draw(centerX - (imageWidth >> 1), centerY
                        - (imageHeight >> 1), 0);
            } else {
                frameImages[frameIndex - 1].draw(centerX - (imageWidth >> 1),
                        centerY - (imageHeight >> 1), 0);
            }
            frameIndex++;
            if (frameIndex > 4)
                frameIndex = 0;
        } else
            image.draw(centerX - (imageWidth >> 1), centerY - (imageHeight >> 1), 0);

        // The glow is shifted by the clamped drag offset, so it trails the finger without leaving
        // the image radius.
        if (glowVisible)
            glowImage.draw(centerX - (glowSize >> 1) + offsetX,
                    centerY - (glowSize >> 1) + offsetY, 0);

        // The overlay is drawn last so it covers the base or animation frame while the touch is
        // held.
        if (touchState == 0
                && pressedImage != null) {

            pressedImage.draw(centerX - (imageWidth >> 1),
                    centerY - (imageHeight >> 1), 0);
        }
    }

    /**
     * Each reference is set to null after recycling, so a second call skips images already freed.
     */
    public final void recycle() {
        if (pressedImage != null) {
            pressedImage.recycle();
            pressedImage = null;
        }
        if (glowImage != null) {
            glowImage.recycle();
            glowImage = null;
        }
        if (image != null) {
            image.recycle();
            image = null;
        }
        for (int i = 0; i < frameImages.length; i++) {
            if (frameImages[i] != null) {
                frameImages[i].recycle();
                frameImages[i] = null;
            }
        }
    }

    private int curX;
    private int curY;

    // state: 0 press, 2 move, 1 release
    public final boolean onTouch(final int x, final int y, final int id, final int state) {
        // The method always returns false, whatever the event.
        if (Collision.contains(x, y, bounds)) {
            if (state == 0) {
                touchState = 0;
                touchId = id;

                curX = startX = lastX = x;
                curY = startY = lastY = y;
                updateOffset();
                onPress();

                downTime = System.currentTimeMillis();
            }
            // onDrag fires only for small steps, at most 10 px on each axis since the previous
            // event, because lastX and lastY are updated at every move.
            if (state == 2) {
                touchState = 0;
                touchId = id;
                curX = x;
                curY = y;
                updateOffset();
                final float tapLimit = 10;
                final float dx = Math.abs(curX - lastX);
                final float dy = Math.abs(curY - lastY);
                isTap = (dx <= tapLimit) && (dy <= tapLimit)
                        && ((System.currentTimeMillis() - downTime) >= 0);
                lastX = curX;
                lastY = curY;

                if (isTap) {
                    onDrag();
                }
            }
            // The touchState check ignores a release whose press did not start inside the bounds.
            if (state == 1 && touchState == 0) {
                touchState = 1;
                touchId = -1;
                isTap = false;

                releaseX = x;
                curX = x;
                releaseY = y;
                curY = y;
                onRelease();

                // Clearing the offset snaps the glow back to the centre.
                offsetX = offsetY = 0;
            }
        }

        // A pressed touch that leaves the bounds counts as a release
        if (!Collision.contains(x, y, bounds) && touchId == id
                && touchState == 0) {
            touchState = 1;
            touchId = -1;
            isTap = false;

            releaseX = x;
            curX = x;
            releaseY = y;
            curY = y;
            // Both release paths call onRelease, so each press inside the bounds leads to at most
            // one release callback.
            onRelease();

            offsetX = offsetY = 0;
        }
        return false;
    }
}
