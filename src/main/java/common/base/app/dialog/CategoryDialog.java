/*
 * Shows a dialog asking for a category name and reports the result through CategoryListener. A
 * cancel listener on the dialog turns Cancel, Back or an outside tap into onCategoryCancelled.
 * Confirm with a non-empty trimmed name reports onCategoryAdded and then closes the dialog.
 */
package common.base.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrinix.passwordsecure.interaction.R;

import app.backup.AppUtil;
import common.base.app.listener.CategoryListener;

/**
 * Asks for a new category's name and hands it to the listener; Cancel, Back or a tap outside
 * report onCategoryCancelled. An empty name keeps the dialog open.
 */
public class CategoryDialog {
    /**
     * Must be set before show, because the cancel and confirm handlers call it without a null
     * check.
     */
    private CategoryListener listener;

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_category_dialog, null);
        EditText nameInput = view.findViewById(R.id.categoryNameInput);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view)
                .setOnCancelListener(d -> listener.onCategoryCancelled()).create();
        // cancel() is used here rather than dismiss() so that the cancel listener runs and reports
        // onCategoryCancelled.
        view.findViewById(R.id.cancelText).setOnClickListener(v -> dialog.cancel());
        view.findViewById(R.id.confirmText).setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            // A name made only of spaces becomes empty after trimming and is rejected the same way
            // as a blank name.
            if (name.length() == 0) {
                AppUtil.showToast(context, new Toast(context), context.getString(R.string.text_insert_category_name));
                return;
            }
            listener.onCategoryAdded(name);
            // dismiss() does not fire the cancel listener, so after a successful add
            // onCategoryCancelled is not reported.
            dialog.dismiss();
        });
        dialog.show();
    }
}
