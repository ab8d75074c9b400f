/*
 * Builds and shows a custom-field dialog each time show is called. The spinner lists
 * R.array.field_type, and the Confirm button reports the selected position and the trimmed title
 * through DialogListener. setListener must be called before Confirm is pressed, because the
 * handler calls the listener without a null check. Cancel closes the dialog without notifying the
 * listener.
 */
package common.base.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.renrinix.passwordsecure.interaction.R;

import app.backup.AppUtil;
import common.base.app.listener.DialogListener;

/**
 * Asks for a custom field's title and type (R.array.field_type: 0 text, 1 hidden) and hands both
 * to the listener; an empty title keeps the dialog open.
 */
public class AddFieldDialog {
    /**
     * Stays null until setListener is called; Confirm relies on it being set.
     */
    private DialogListener listener;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        // The layout is inflated with a null parent, because AlertDialog attaches the view itself
        // through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.add_custom_field_dialog, null);
        EditText titleInput = view.findViewById(R.id.customTitleInput);
        Spinner typeSpinner = view.findViewById(R.id.fieldTypeSpinner);
        // Spinner positions follow the array order, so the position passed on as the type matches
        // the array index.
        typeSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_layout,
                context.getResources().getStringArray(R.array.field_type)));
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        view.findViewById(R.id.cancelText).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.confirmText).setOnClickListener(v -> {
            // The title is trimmed first, so a title of only spaces counts as empty.
            String title = titleInput.getText().toString().trim();
            if (title.length() == 0) {
                // A new Toast object is handed to AppUtil.showToast on each empty attempt. The
                // dialog stays open so the user can correct the title.
                AppUtil.showToast(context, new Toast(context), context.getString(R.string.text_insert_custom_title));
                return;
            }
            // The listener is called before dismiss, so it runs while the dialog is still showing.
            listener.onFieldAdded(typeSpinner.getSelectedItemPosition(), title);
            dialog.dismiss();
        });
        dialog.show();
    }
}
