/*
 * Offers a bottom sheet for the fingerprint setting stored in PasswordSettings. The button label
 * is chosen from the current enabled flag when the view is created, and a tap inverts that flag.
 * Checking or unchecking the box writes the block flag. Each of these actions also clears the
 * fingerprint marker and closes the sheet, and both listeners write to the settings instance
 * fetched in onCreateView.
 */
package app.ui3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import app.storage.PasswordSettings;

public final class BiometricBottomSheet extends BottomSheetDialogFragment {
    /**
     * Holds the inflated layout from onCreateView, and the null checks there read it right after
     * it is assigned.
     */
    private View rootView;
    public Map views = new LinkedHashMap();

    private static final void onFingerprintCheckChanged(PasswordSettings passwordSettings, BiometricBottomSheet biometricBottomSheet, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(biometricBottomSheet, "this$0");
        // Stores the checkbox state as given, so unchecking writes false just as checking writes
        // true.
        passwordSettings.setFingerPrintBlock(isChecked);
        // Both handlers clear the marker before dismissing, so the marker ends up false whichever
        // control is used.
        passwordSettings.setFingerPrintMarker(false);
        biometricBottomSheet.dismiss();
    }

    private static final void onFingerprintToggled(PasswordSettings passwordSettings, BiometricBottomSheet biometricBottomSheet, View view) {
        Intrinsics.checkNotNullParameter(biometricBottomSheet, "this$0");
        // This inverts the stored fingerprint flag, so the label set in onCreateView ("disable" when
        // enabled) matches what a tap does.
        passwordSettings.setFingerPrintEnabled(!passwordSettings.isFingerPrintEnabled());
        passwordSettings.setFingerPrintMarker(false);
        biometricBottomSheet.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.bottom_sheet_biometric, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        this.rootView = inflate;
        PasswordSettings settings = PasswordSettings.getInstance(requireContext());
        // The label is fixed when the view is created; it is not refreshed while the sheet stays
        // open.
        String buttonText = getString(settings.isFingerPrintEnabled() ? R.string.text_disable : R.string.text_enable);
        Intrinsics.checkNotNullExpressionValue(buttonText, "if (sharedPrefs.isFinger…ing(R.string.text_enable)");
        View textParent = this.rootView;
        View checkBoxParent = null;
        if (textParent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("parentView");
            textParent = null;
        }
        ((Button) textParent.findViewById(R.id.btnBiometric)).setText(buttonText);
        View clickParent = this.rootView;
        if (clickParent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("parentView");
            clickParent = null;
        }
        clickParent.findViewById(R.id.btnBiometric).setOnClickListener(clicked -> onFingerprintToggled(settings, this, clicked));
        View checkParent = this.rootView;
        if (checkParent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("parentView");
        } else {
            checkBoxParent = checkParent;
        }
        ((CheckBox) checkBoxParent.findViewById(R.id.chkBiometric)).setOnCheckedChangeListener((button, isChecked) -> onFingerprintCheckChanged(settings, this, button, isChecked));
        // Returns the same view that was stored in rootView.
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    public void clearViews() {
        this.views.clear();
    }
}
