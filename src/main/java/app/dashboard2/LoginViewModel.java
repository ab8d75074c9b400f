/*
 * Drives the login and sign-up screen. validateAndLogin checks the username and then the password
 * for emptiness, and shows the first error it finds. Otherwise it hands the input to
 * loginWithCredentials or signUpUser, depending on isLogin. Credentials are stored as a single
 * login record whose username and password go through Base64Codec. A successful login or sign-up
 * moves on with the navigation controller. The biometric path is separate: BiometricHelper reports
 * its result to the given ToggleListener.
 */
package app.dashboard2;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.renrinix.passwordsecure.interaction.R;

import app.backup.AppUtil;
import app.backup.BiometricHelper;
import app.db.PasswordDatabaseHelper;
import app.listeners.ToggleListener;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;

import java.util.ArrayList;

import androidx.navigation.Navigation;

public final class LoginViewModel extends ViewModel {

    public final void startBiometricLogin(Context ctx, FragmentActivity activity, ToggleListener listener) {
        BiometricHelper biometricHelper = new BiometricHelper();
        biometricHelper.setListener(listener);
        String prompt_title = ctx.getString(R.string.biometric_login_title);
        String prompt_desc = ctx.getString(R.string.biometric_login_subtitle);
        biometricHelper.authenticate(prompt_title, prompt_desc, "", activity);
    }

    /**
     * Disabled views are dimmed to 40% opacity so their state is visible.
     */
    public final void setEnabledWithAlpha(boolean isEnabled, View view) {
        view.setAlpha(isEnabled ? 1f : 0.4f);
        view.setEnabled(isEnabled);
    }

    public final void loginWithCredentials(Context ctx,
                                            FragmentActivity activity, View parentView,
                                            String uName,
                                            String pwd, View rootView) {
        AppUtil.hideKeyboard(activity);
        Base64Codec encoderandDecoder = new Base64Codec();
        PasswordDatabaseHelper databaseHelper = new PasswordDatabaseHelper(ctx);
        // Only the first returned record is compared. If the database has no login rows, get(0)
        // throws IndexOutOfBoundsException.
        ArrayList<CredentialRecord> savedCredential = databaseHelper.getLogins(1);
        String savedUserName = savedCredential.get(0).getUsername();
        String savedPassword = savedCredential.get(0).getPassword();
        String userName = encoderandDecoder.decode(savedUserName);
        String password = encoderandDecoder.decode(savedPassword);
        // Both values must match exactly and case-sensitively after decoding; otherwise a fixed
        // error message is shown.
        if ((uName.equals(userName)) && (pwd.equals(password)))
            Navigation.findNavController(parentView).navigate(R.id.action_loginSignupFragment_to_dashboardFragment);
        else AppUtil.showMessage(rootView,
                "Invalid Credentials!", ctx);
    }


    public final void validateAndLogin
            (Context ctx, FragmentActivity activity, View parentView,
             String uName, String pwd, String confirmPwd,
             View rootView, boolean isLogin) {
        // -1 means no validation error. When both fields are filled, the login or sign-up path
        // runs and shows its own messages, so the final check shows nothing.
        int iID = -1;
        if (uName.length() == 0)
            iID = R.string.error_login1;
        else if (pwd.length() == 0)
            iID = R.string.error_login2;
        else if (isLogin)
            loginWithCredentials(ctx, activity, parentView, uName, pwd, rootView);
        else signUpUser(ctx, activity, parentView, uName, pwd, confirmPwd, rootView);
        if(iID != -1) AppUtil.showMessage(rootView, ctx.getString(iID), ctx);
    }


    public final void signUpUser(Context ctx,
                                  FragmentActivity activity, View parentView,
                                  String uName,
                                  String pwd, String confirmPwd,
                                  View rootView) {
        AppUtil.hideKeyboard(activity);
        int iID = -1;
        // An empty confirmation is reported before a mismatch; only when both checks pass is the
        // account written.
        if (confirmPwd.length() == 0) iID = R.string.error_login4;
        else if (!pwd.equals(confirmPwd)) iID = R.string.error_login5;
        if(iID == -1) {
            Base64Codec encoderandDecoder = new Base64Codec();
            CredentialRecord hmap = new CredentialRecord();
            // The id is fixed at 1, so sign-up always builds a record with that same id.
            hmap.setId(1);
            hmap.setVersion("1a");
            hmap.setUsername(encoderandDecoder.encode(uName));
            hmap.setPassword(encoderandDecoder.encode(pwd));
            PasswordDatabaseHelper databaseHelper = new PasswordDatabaseHelper(ctx);
            databaseHelper.insertLogin(hmap);
            // After sign-up the flow continues to the pattern screen instead of the dashboard.
            Navigation.findNavController(parentView).
                    navigate(R.id.action_loginSignupFragment_to_loginPatternFragment);
        } else AppUtil.showMessage(rootView, ctx.getString(iID), ctx);
    }
}
