/*
 * Runs a biometric prompt through androidx.biometric and reports the outcome as a boolean to a
 * ToggleListener. authenticate builds the dialog info and a fresh BiometricPrompt. Its callback
 * runs on the main thread and calls onToggled(true) on success, or onToggled(false) on an error or
 * a rejected attempt. setListener must be called before authenticate, because the callbacks check
 * the listener with Kotlin's Intrinsics and throw if it is null. isBiometricAvailable is a
 * separate check that callers can make first.
 */
package app.backup;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.renrinix.passwordsecure.interaction.R;

import app.listeners.ToggleListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Executor;

public final class BiometricHelper {
    private ToggleListener listener;

    public final void setListener(ToggleListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener=listener;
    }

    public static final ToggleListener getListener(BiometricHelper biometricHelper) {
        return biometricHelper.listener;
    }


    private final BiometricPrompt.PromptInfo buildPromptInfo(String title, String subTitle, String desc, FragmentActivity activity) {
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        // Adds the title, subtitle and description to the dialog box.
        builder.setTitle(title);
        builder.setSubtitle(subTitle);
        builder.setDescription(desc);
        // Get the string to set as the cancel button.
        builder.setNegativeButtonText(activity.getString(R.string.text_cancel));
        // Build the prompt.
        BiometricPrompt.PromptInfo promptInfo = builder.build();
        Intrinsics.checkNotNullExpressionValue(promptInfo, "Builder().apply {\n      …ancel))\n        }.build()");
        return promptInfo;
    }

    public final boolean isBiometricAvailable(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Checks if a biometric can be used for authentication on this device.
        BiometricManager biometricManager = BiometricManager.from(ctx);
        Intrinsics.checkNotNullExpressionValue(biometricManager, "from(ctx)");
        //returns 0: biometric authentication is available
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    private final BiometricPrompt createBiometricPrompt(FragmentActivity activity) {
        // Get an instance of the BiometricPrompt
        Executor executor = ContextCompat.getMainExecutor(activity);
        Intrinsics.checkNotNullExpressionValue(executor, "getMainExecutor(activity)");
        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {


            // Covers the user cancelling with the negative button as well as hardware and lockout
            // errors, and all of them report false.
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                Intrinsics.checkNotNullParameter(errString, "errString");
                super.onAuthenticationError(errorCode, errString);
                ToggleListener listener = getListener(BiometricHelper.this);
                Intrinsics.checkNotNull(listener);
                listener.onToggled(false);
            }

            // Runs for each biometric that is not recognized while the prompt stays open, so the
            // listener can receive false several times before a final true or error.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                ToggleListener listener = getListener(BiometricHelper.this);
                Intrinsics.checkNotNull(listener);
                listener.onToggled(false);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                Intrinsics.checkNotNullParameter(result, "result");
                super.onAuthenticationSucceeded(result);
                ToggleListener listener = getListener(BiometricHelper.this);
                Intrinsics.checkNotNull(listener);
                listener.onToggled(true);

            }
        };
        return new BiometricPrompt(activity, executor, callback);
    }

    public final void authenticate(String title, String subTitle, String desc, FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subTitle, "subTitle");
        Intrinsics.checkNotNullParameter(desc, "desc");
        Intrinsics.checkNotNullParameter(activity, "activity");
        //Prepares the dialog box that appears when the user authenticates.
        BiometricPrompt.PromptInfo promptInfo = buildPromptInfo(title, subTitle, desc, activity);
        //Get the BiometricPrompt ready.
        BiometricPrompt biometricPrompt = createBiometricPrompt(activity);
        biometricPrompt.authenticate(promptInfo);
    }


}
