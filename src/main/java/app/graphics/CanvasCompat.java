/*
 * Saves a translucent canvas layer using the saveLayerAlpha overload that fits the running API
 * level, and returns the save count.
 */
package app.graphics;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasCompat {

    public interface CanvasDrawer {
        void draw(Canvas canvas);
    }

    public static int saveLayerAlphaCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        // Above LOLLIPOP the overload without flags is used; on LOLLIPOP and earlier,
        // ALL_SAVE_FLAG is passed explicitly.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) ? canvas.saveLayerAlpha(left, top, right, bottom, alpha) : canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }
}
