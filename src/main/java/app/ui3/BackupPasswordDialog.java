/*
 * Asks for a password to protect a backup, in a dialog anchored to the bottom of the screen at 95%
 * of its width. Views are found through findCachedView, which fills the views map once the
 * fragment's view exists; onDestroyView empties the map. Confirm trims the input and either shows
 * an error state or hands the text to the CustomFieldListener with request code 1. Cancel hands
 * over null with the same code. On both of these paths the dialog dismisses itself after the
 * listener returns.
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

public final class BackupPasswordDialog extends DialogFragment {
    private CustomFieldListener listener;
    /**
     * Maps an Integer view id to the View found for it, and is filled only by findCachedView.
     */
    public Map views = new LinkedHashMap();

    public BackupPasswordDialog(CustomFieldListener customFieldListener) {
        Intrinsics.checkNotNullParameter(customFieldListener, "listener");
        this.listener = customFieldListener;
    }

    private static final void onConfirmClicked(BackupPasswordDialog backupPasswordDialog, Context context, View view) {
        Intrinsics.checkNotNullParameter(backupPasswordDialog, "this$0");
        Intrinsics.checkNotNullParameter(context, "$ctx");
        // The typed text is trimmed before the empty check, and the check runs on its
        // result.
        String password = StringsKt.trim(((EditText) backupPasswordDialog.findCachedView(R.id.edtTxtPwd)).getText()).toString();
        // Whitespace-only input, such as three spaces, trims to an empty string and lands here.
        // The field turns the incorrect colour, the error text appears, and the dialog stays open
        // with nothing sent to the listener.
        if (password.length() == 0) {
            AppUtil.setInputLayoutColor(context, (TextInputLayout) backupPasswordDialog.findCachedView(R.id.pwdInputLayout), ContextCompat.getColor(context, R.color.color_incorrect));
            backupPasswordDialog.findCachedView(R.id.txtError).setVisibility(View.VISIBLE);
            return;
        }
        // 1 identifies the backup password request
        backupPasswordDialog.listener.onFieldAdded(1, password);
        backupPasswordDialog.dismiss();
    }

    private static final void onCancelClicked(BackupPasswordDialog backupPasswordDialog, View view) {
        Intrinsics.checkNotNullParameter(backupPasswordDialog, "this$0");
        // A null value with code 1 is how a cancelled request reaches the listener, so the
        // listener receives null here.
        backupPasswordDialog.listener.onFieldAdded(1, null);
        backupPasswordDialog.dismiss();
    }

    // Looks up a view of the dialog by id and caches it
    public View findCachedView(int id) {
        Map map = this.views;
        View view = (View) map.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        // getView() is null until the content view exists, so lookups before that return null.
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View foundView = rootView.findViewById(id);
        if (foundView == null) {
            return null;
        }
        // Entries stay until clearViews runs, which onDestroyView does; otherwise views from an old layout
        // would be reused.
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
        // Inflated with attachToRoot set to false because the fragment attaches the returned view
        // itself.
        return layoutInflater.inflate(R.layout.backup_password_dialog, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 95% of the screen, for example 1080 px gives 1026 px, and
        // the height follows the content.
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
        // Resets the field to the hint colour; onConfirmClicked switches it to the incorrect
        // colour on empty input.
        AppUtil.setInputLayoutColor(context, (TextInputLayout) findCachedView(R.id.pwdInputLayout), ContextCompat.getColor(context, R.color.hint_color));
        findCachedView(R.id.btnCancel).setOnClickListener(clicked -> onCancelClicked(this, clicked));
        // The context fetched above is captured by the confirm listener and reused for colours
        // when the button is clicked.
        findCachedView(R.id.btnConfirm).setOnClickListener(clicked -> onConfirmClicked(this, context, clicked));
    }

    public void clearViews() {
        this.views.clear();
    }
}
