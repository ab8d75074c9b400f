/*
 * Shows a bottom sheet asking the user to re-enter their password before an action at a given
 * position goes ahead. A tap on the validate button resets the error border and trims the input.
 * It then compares the input with the decoded password of the first record from
 * PasswordDatabaseHelper.getLogins(1). A match reports true to the ValidationListener and closes
 * the sheet. An empty entry or a mismatch shows an error border and message, reports false and
 * keeps the sheet open for another try.
 */
package app.ui3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.renrinix.passwordsecure.interaction.R;

import app.backup.AppUtil;
import app.db.PasswordDatabaseHelper;
import app.listeners.ValidationListener;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

public final class ValidatePasswordSheet extends BottomSheetDialogFragment {
    /**
     * Value supplied by the caller and echoed back unchanged in every onValidated call.
     */
    private int position;
    private ValidationListener listener;
    public Map viewCache = new LinkedHashMap();

    public ValidatePasswordSheet(int position, ValidationListener validationListener) {
        Intrinsics.checkNotNullParameter(validationListener, "listener");
        this.position = position;
        this.listener = validationListener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.bottom_sheet_validate_password, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…ssword, container, false)");
        View view = inflate;
        // Both colours are resolved once here and captured by the click lambda for every later
        // attempt.
        int normalColor = ContextCompat.getColor(requireContext(), R.color.hint_color);
        int errorColor = ContextCompat.getColor(requireContext(), R.color.color_incorrect);
        AppUtil.setBorderColor(requireContext(), (TextInputLayout) view.findViewById(R.id.passwordInputLayout), normalColor);
        ((Button) view.findViewById(R.id.validateButton)).setOnClickListener(clicked -> validatePassword(this, view, normalColor, errorColor, clicked));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    private static final void validatePassword(ValidatePasswordSheet validatePasswordSheet, View parentView, int normalColor, int errorColor, View clicked) {
        Intrinsics.checkNotNullParameter(validatePasswordSheet, "this$0");
        Intrinsics.checkNotNullParameter(parentView, "$parentView");
        // Resetting first makes each attempt start from the neutral border, clearing any earlier
        // error.
        AppUtil.setBorderColor(validatePasswordSheet.requireContext(), (TextInputLayout) parentView.findViewById(R.id.passwordInputLayout), normalColor);
        // Trimmed before comparing, so "secret " is checked as "secret" while the stored password
        // is not trimmed.
        String entered = StringsKt.trim(((EditText) parentView.findViewById(R.id.passwordInput)).getText().toString()).toString();
        if (entered.length() == 0) {
            AppUtil.setBorderColor(validatePasswordSheet.requireContext(), (TextInputLayout) parentView.findViewById(R.id.passwordInputLayout), errorColor);
            ((TextView) parentView.findViewById(R.id.errorText)).setText(validatePasswordSheet.getString(R.string.text_current_pwd_empty));
        } else if (Intrinsics.areEqual(entered, new Base64Codec().decode(((CredentialRecord) new PasswordDatabaseHelper(validatePasswordSheet.requireContext()).getLogins(1).get(0)).getPassword()))) {
            // Reached when the trimmed entry equals the first getLogins(1) record's password after
            // Base64Codec decoding; each tap builds a new PasswordDatabaseHelper, and an empty
            // result list would throw from get(0).
            validatePasswordSheet.listener.onValidated(validatePasswordSheet.position, true);
            validatePasswordSheet.dismiss();
            // Returns early so the false callback below is skipped after a match.
            return;
        } else {
            AppUtil.setBorderColor(validatePasswordSheet.requireContext(), (TextInputLayout) parentView.findViewById(R.id.passwordInputLayout), errorColor);
            ((TextView) parentView.findViewById(R.id.errorText)).setText(validatePasswordSheet.getString(R.string.error_login9));
        }
        // Both failure branches fall through to here, so each failed attempt reports false while
        // the sheet stays open.
        validatePasswordSheet.listener.onValidated(validatePasswordSheet.position, false);
    }
}
