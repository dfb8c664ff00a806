// Stand-in for the engine's image: a bitmap decoded from the app's assets and drawn on the Canvas
// of the frame being drawn.
package com.core.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

public class Image {
    // The start hands over its Context once; the game view hands over each frame's Canvas.
    public static Context context;
    public static Canvas canvas;

    private Bitmap bitmap;

    public Image(final String path) {
        try {
            final InputStream stream = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * Draws the bitmap with its top-left corner at (x, y); the anchor is always top-left here.
     */
    public void draw(final int x, final int y, final int anchor) {
        canvas.drawBitmap(bitmap, x, y, null);
    }

    public void recycle() {
        bitmap.recycle();
    }
}
