package app.ui3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.b_2;
import com.google.android.material.textfield.TextInputLayout;
import com.renrinix.passwordsecure.interaction.R;

import app.backup.AppUtil;
import app.db.DatabaseHelper;
import app.listeners.ValidationListener;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;

import e3.l_2;

import java.util.LinkedHashMap;
import java.util.Map;

import l3.f_2;

public final class ValidatePasswordSheet extends b_2 {
    private int position;
    private ValidationListener listener;
    public Map viewCache = new LinkedHashMap();

    public ValidatePasswordSheet(int i, ValidationListener validationListener) {
        l_2.f(validationListener, "listener");
        this.position = i;
        this.listener = validationListener;
    }

    @Override
    public View L0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        l_2.f(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.bottom_sheet_validate_password, viewGroup, false);
        l_2.e(inflate, "inflater.inflate(R.layou…ssword, container, false)");
        View view = inflate;
        int normalColor = ContextCompat.getColor(K1(), R.color.hint_color);
        int errorColor = ContextCompat.getColor(K1(), R.color.color_incorrect);
        AppUtil.setBorderColor(K1(), (TextInputLayout) view.findViewById(R.id.passwordInputLayout), normalColor);
        ((Button) view.findViewById(R.id.validateButton)).setOnClickListener(clicked -> validatePassword(this, view, normalColor, errorColor, clicked));
        return view;
    }

    @Override
    public void O0() {
        super.O0();
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    private static final void validatePassword(ValidatePasswordSheet validatePasswordSheet, View parentView, int normalColor, int errorColor, View clicked) {
        l_2.f(validatePasswordSheet, "this$0");
        l_2.f(parentView, "$parentView");
        AppUtil.setBorderColor(validatePasswordSheet.K1(), (TextInputLayout) parentView.findViewById(R.id.passwordInputLayout), normalColor);
        String entered = f_2.U(((EditText) parentView.findViewById(R.id.passwordInput)).getText().toString()).toString();
        if (entered.length() == 0) {
            AppUtil.setBorderColor(validatePasswordSheet.K1(), (TextInputLayout) parentView.findViewById(R.id.passwordInputLayout), errorColor);
            ((TextView) parentView.findViewById(R.id.errorText)).setText(validatePasswordSheet.j0(R.string.text_current_pwd_empty));
        } else if (l_2.a(entered, new Base64Codec().decode(((CredentialRecord) new DatabaseHelper(validatePasswordSheet.K1()).searchCredential(1).get(0)).getPassword()))) {
            validatePasswordSheet.listener.onValidated(validatePasswordSheet.position, true);
            validatePasswordSheet.f2();
            return;
        } else {
            AppUtil.setBorderColor(validatePasswordSheet.K1(), (TextInputLayout) parentView.findViewById(R.id.passwordInputLayout), errorColor);
            ((TextView) parentView.findViewById(R.id.errorText)).setText(validatePasswordSheet.j0(R.string.error_login9));
        }
        validatePasswordSheet.listener.onValidated(validatePasswordSheet.position, false);
    }
}
