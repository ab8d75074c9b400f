package shared.app.lib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.TextView;

import com.renrinix.passwordsecure.interaction.DashboardActivityNew;
import com.renrinix.passwordsecure.interaction.R;

/**
 * Listens for the fingerprint on the older fingerprint login screen: a match opens the dashboard
 * and closes the screen; an error or a print that does not match is shown in its error text.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private final Activity activity;

    public FingerprintHandler(Activity activity) {
        this.activity = activity;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        manager.authenticate(cryptoObject, new CancellationSignal(), 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        showMessage(errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        showMessage(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showMessage(activity.getString(R.string.text_biometric_error));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        activity.startActivity(new Intent(activity, DashboardActivityNew.class));
        activity.finish();
    }

    private void showMessage(CharSequence message) {
        ((TextView) activity.findViewById(R.id.errorText)).setText(message);
    }
}
