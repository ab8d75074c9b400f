package app.dashboard2;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.j_2;
import androidx.lifecycle.n0_2;

import com.renrinix.passwordsecure.interaction.R;

import e3.l_2;

import app.backup.BiometricHelper;
import app.listeners.ToggleListener;

public final class ChangeCredentialViewModel extends n0_2 {
    /**
     * The listener is attached before authenticate starts, so it is in place for any result the
     * helper reports.
     */
    public final void showChangeDialog(Context ctx, j_2 activity, ToggleListener listener) {
        l_2.f(ctx, "ctx");
        l_2.f(activity, "activity");
        l_2.f(listener, "listener");
        BiometricHelper helper = new BiometricHelper();
        helper.setListener(listener);
        String title = ctx.getString(R.string.biometric_change_pwd_title);
        l_2.e(title, "ctx.getString(R.string.biometric_change_pwd_title)");
        String subtitle = ctx.getString(R.string.biometric_change_pattern);
        l_2.e(subtitle, "ctx.getString(R.string.biometric_change_pattern)");
        helper.authenticate(title, subtitle, "", activity);
    }

    /**
     * A disabled view is dimmed to 40% opacity; an enabled one is fully opaque.
     */
    public final void setEnabledWithAlpha(boolean state, View view) {
        l_2.f(view, "view");
        view.setAlpha(state ? 1.0f : 0.4f);
        view.setEnabled(state);
    }
}
