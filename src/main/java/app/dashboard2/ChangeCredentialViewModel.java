/*
 * Starts a biometric prompt for changing credentials and switches views between enabled and dimmed
 * states. A new BiometricHelper is built for each prompt and reports back through the listener it
 * is given.
 */
package app.dashboard2;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.renrinix.passwordsecure.interaction.R;

import kotlin.jvm.internal.Intrinsics;

import app.backup.BiometricHelper;
import app.listeners.ToggleListener;

public final class ChangeCredentialViewModel extends ViewModel {
    /**
     * Title and subtitle come from string resources, and the third text is passed empty. The
     * listener is set before authenticate so it is already in place when the prompt reports.
     */
    public final void showChangeDialog(Context ctx, FragmentActivity activity, ToggleListener listener) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");
        BiometricHelper helper = new BiometricHelper();
        helper.setListener(listener);
        String title = ctx.getString(R.string.biometric_change_pwd_title);
        Intrinsics.checkNotNullExpressionValue(title, "ctx.getString(R.string.biometric_change_pwd_title)");
        String subtitle = ctx.getString(R.string.biometric_change_pattern);
        Intrinsics.checkNotNullExpressionValue(subtitle, "ctx.getString(R.string.biometric_change_pattern)");
        helper.authenticate(title, subtitle, "", activity);
    }

    public final void setEnabledWithAlpha(boolean state, View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Disabled views are drawn at 40% opacity and enabled ones fully opaque.
        view.setAlpha(state ? 1.0f : 0.4f);
        view.setEnabled(state);
    }

    /** ChangePatternFragment's names for showChangeDialog and setEnabledWithAlpha. */
    public final void verifyUser(Context ctx, FragmentActivity activity, ToggleListener listener) {
        showChangeDialog(ctx, activity, listener);
    }

    public final void setButtonEnabled(boolean state, View view) {
        setEnabledWithAlpha(state, view);
    }
}
