/*
 * Asks for a password for the named file, in a dialog anchored to the bottom of the screen at 95%
 * of its width. When showError is set, the dialog opens with the incorrect-password message
 * already visible. Recover trims the input: empty input shows the recover-password error, and
 * otherwise the text goes to the CustomFieldListener with request code 2 and the dialog dismisses.
 * The only click handler set is on the recover button. Views are found and cached through
 * findCachedView.
 */
package app.ui3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.listeners.CustomFieldListener;
import app.backup.AppUtil;

public final class RecoverPasswordDialog extends DialogFragment {
    private String fileName;
    private CustomFieldListener listener;
    /**
     * Read once in onViewCreated, where it decides whether the error text starts out visible.
     */
    private boolean showError;
    public Map views = new LinkedHashMap();

    /**
     * The listener and file name are checked for null here, and fileName is shown as given in
     * txtFileName.
     */
    public RecoverPasswordDialog(CustomFieldListener customFieldListener, boolean showError, String fileName) {
        Intrinsics.checkNotNullParameter(customFieldListener, "listener");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        this.listener = customFieldListener;
        this.showError = showError;
        this.fileName = fileName;
    }

    private static final void onRecoverClicked(RecoverPasswordDialog recoverPasswordDialog, Context context, View view) {
        Intrinsics.checkNotNullParameter(recoverPasswordDialog, "this$0");
        Intrinsics.checkNotNullParameter(context, "$ctx");
        String password = StringsKt.trim(((EditText) recoverPasswordDialog.findCachedView(R.id.edtTxtPwd)).getText()).toString();
        // For input such as two spaces the trimmed text is empty, so the field turns the incorrect
        // colour. The error line then shows the recover-password message, which replaces the
        // incorrect-password text set when showError was true.
        if (password.length() == 0) {
            AppUtil.setInputLayoutColor(context, (TextInputLayout) recoverPasswordDialog.findCachedView(R.id.pwdInputLayout), ContextCompat.getColor(context, R.color.color_incorrect));
            recoverPasswordDialog.findCachedView(R.id.txtError).setVisibility(View.VISIBLE);
            ((TextView) recoverPasswordDialog.findCachedView(R.id.txtError)).setText(recoverPasswordDialog.getString(R.string.error_recover_password));
            return;
        }
        // 2 identifies the recover password request
        recoverPasswordDialog.listener.onFieldAdded(2, password);
        recoverPasswordDialog.dismiss();
    }

    // Looks up a view of the dialog by id and caches it
    public View findCachedView(int id) {
        // Same caching rules as BackupPasswordDialog: only found views are stored, and onDestroyView clears
        // them.
        Map map = this.views;
        View view = (View) map.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View rootView = getView();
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
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_bg_rectangle);
        }
        Dialog dialog2 = getDialog();
        Intrinsics.checkNotNull(dialog2);
        Window window2 = dialog2.getWindow();
        if (window2 != null) {
            window2.setGravity(Gravity.BOTTOM);
        }
        return layoutInflater.inflate(R.layout.recover_password_dialog, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 95% of the screen width, for example 1440 px gives 1368 px; the height wraps the content
        // (WRAP_CONTENT).
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // Starts the field in the hint colour; only an empty submission switches it to the
        // incorrect colour.
        AppUtil.setInputLayoutColor(context, (TextInputLayout) findCachedView(R.id.pwdInputLayout), ContextCompat.getColor(context, R.color.hint_color));
        ((TextView) findCachedView(R.id.txtFileName)).setText(this.fileName);
        // Sets both visibility and text, since the same txtError view also carries the empty-input
        // message.
        if (this.showError) {
            findCachedView(R.id.txtError).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(R.id.txtError)).setText(getString(R.string.error_incorrect_password));
        }
        // The context from requireContext() is captured by the listener and used for the error
        // colour on a later click.
        findCachedView(R.id.btnRecover).setOnClickListener(clicked -> onRecoverClicked(this, context, clicked));
    }

    /**
     * Empties the cache that findCachedView fills; onDestroyView calls this after the superclass
     * call.
     */
    public void clearViews() {
        this.views.clear();
    }
}
