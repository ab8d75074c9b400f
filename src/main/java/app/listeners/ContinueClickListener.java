/*
 * Callback for a continue action and a toggle change, plus a static helper that calls
 * onContinueClick with some arguments replaced by null as the mask asks.
 */
package app.listeners;

import android.widget.Button;
import android.widget.RelativeLayout;

public interface ContinueClickListener {

    abstract class DefaultImpls {
        /**
         * Mask bit 4 nulls relativeLayout and bit 8 nulls button, so mask 12 passes both as null;
         * flag and text always go through unchanged. A non-null handler throws.
         */
        public static void onContinueClick$default(ContinueClickListener continueClickListener, boolean flag, String text, RelativeLayout relativeLayout, Button button, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onContinueClick");
            }
            if ((mask & 4) != 0) {
                relativeLayout = null;
            }
            if ((mask & 8) != 0) {
                button = null;
            }
            continueClickListener.onContinueClick(flag, text, relativeLayout, button);
        }
    }

    void onContinueClick(boolean flag, String text, RelativeLayout relativeLayout, Button button);

    void onToggleChanged(boolean checked);
}
