/*
 * Linear interpolation helpers for floats and ints, plus shared animation interpolators that are
 * built once in static fields, so callers reuse the same instances.
 */
package app.anim;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class InterpolatorUtils {

    /**
     * Adds the fraction cur of the span to start; cur is not clamped, so values outside 0..1
     * extrapolate, e.g. lerp(10, 20, 1.5) gives 25.
     */
    public static float lerp(float start, float  end, float cur) {
        float changeRate = end - start;
        float curChange = changeRate * cur;
        return start + curChange;
    }

    public static float lerpClamped(float a, float b, float minX, float maxX, float curX) {
        if(curX <= minX) {
            return a;
        }else if(curX >= maxX) {
            return b;
        }else {
            // Maps curX into 0..1 inside the range, e.g. minX 100, maxX 200, curX 150 gives 0.5,
            // and with a=0, b=10 the result is 5. When maxX equals minX, one of the earlier
            // branches always returns, so this division never runs with a zero range.
            float cur = (curX - minX) / (maxX - minX);
            return lerp(a, b, cur);
        }
    }

    public static int lerpInt(int a, int b, float cur) {
        // Only the offset is rounded before a is added, e.g. a=0, b=3, cur=0.5 gives 0 +
        // round(1.5) = 2.
        return a + Math.round(cur * (b - a));
    }
    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    public static final TimeInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();

    public static final TimeInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();

    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
}
