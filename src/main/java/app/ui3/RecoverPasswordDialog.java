package app.ui3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.a_2;
import androidx.fragment.app.h_2;

import com.google.android.material.textfield.TextInputLayout;
import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

import e3.l_2;
import l3.f_2;
import app.listeners.CustomFieldListener;
import app.backup.AppUtil;

/**
 * Dialog that asks for the password of a backup file; showError lets it open already showing the
 * incorrect-password message.
 */
public final class RecoverPasswordDialog extends h_2 {
    private String fileName;
    private CustomFieldListener listener;
    private boolean showError;
    public Map views = new LinkedHashMap();

    public RecoverPasswordDialog(CustomFieldListener customFieldListener, boolean showError, String fileName) {
        l_2.f((Object) customFieldListener, "listener");
        l_2.f((Object) fileName, "fileName");
        this.listener = customFieldListener;
        this.showError = showError;
        this.fileName = fileName;
    }

    /**
     * A non-empty password is reported under request code 2; there is no cancel button to report
     * null.
     */
    private static final void onRecoverClicked(RecoverPasswordDialog recoverPasswordDialog, Context context, View view) {
        l_2.f((Object) recoverPasswordDialog, "this$0");
        l_2.f((Object) context, "$ctx");
        String password = f_2.U(((EditText) recoverPasswordDialog.findCachedView(R.id.edtTxtPwd)).getText()).toString();
        if (password.length() == 0) {
            AppUtil.setInputLayoutColor(context, (TextInputLayout) recoverPasswordDialog.findCachedView(R.id.pwdInputLayout), a_2.b(context, R.color.color_incorrect));
            recoverPasswordDialog.findCachedView(R.id.txtError).setVisibility(View.VISIBLE);
            ((TextView) recoverPasswordDialog.findCachedView(R.id.txtError)).setText(recoverPasswordDialog.j0(R.string.error_recover_password));
            return;
        }
        // 2 identifies the recover password request
        recoverPasswordDialog.listener.onFieldAdded(2, password);
        recoverPasswordDialog.f2();
    }

    // Looks up a view of the dialog by id and caches it
    public View findCachedView(int id) {
        // Same caching rules as BackupPasswordDialog: only found views are stored, and O0 clears
        // them.
        Map map = this.views;
        View view = (View) map.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View rootView = m0();
        if (rootView == null) {
            return null;
        }
        View foundView = rootView.findViewById(id);
        if (foundView == null) {
            return null;
        }
        map.put(Integer.valueOf(id), foundView);
        return foundView;
    }

    @Override
    public View L0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        l_2.f((Object) layoutInflater, "inflater");
        Dialog dialog = i2();
        l_2.c(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_bg_rectangle);
        }
        Dialog dialog2 = i2();
        l_2.c(dialog2);
        Window window2 = dialog2.getWindow();
        if (window2 != null) {
            // Gravity 80 is Gravity.BOTTOM.
            window2.setGravity(80);
        }
        return layoutInflater.inflate(R.layout.recover_password_dialog, viewGroup, false);
    }

    @Override
    public void O0() {
        super.O0();
        clearViews();
    }

    @Override
    public void e1() {
        super.e1();
        // 95% of the screen width, for example 1440 px gives 1368 px; the height wraps the content
        // (-2).
        int width = (int) (d0().getDisplayMetrics().widthPixels * 0.95);
        Dialog dialog = i2();
        l_2.c(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width, -2);
        }
    }

    @Override
    public void g1(View view, Bundle bundle) {
        l_2.f((Object) view, "view");
        super.g1(view, bundle);
        Context context = K1();
        l_2.e((Object) context, "requireContext()");
        AppUtil.setInputLayoutColor(context, (TextInputLayout) findCachedView(R.id.pwdInputLayout), a_2.b(context, R.color.hint_color));
        ((TextView) findCachedView(R.id.txtFileName)).setText(this.fileName);
        // This is set when the dialog is shown again after a wrong password, so the error appears
        // before any input.
        if (this.showError) {
            findCachedView(R.id.txtError).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(R.id.txtError)).setText(j0(R.string.error_incorrect_password));
        }
        ((Button) findCachedView(R.id.btnRecover)).setOnClickListener(clicked -> onRecoverClicked(this, context, clicked));
    }

    public void clearViews() {
        this.views.clear();
    }
}
