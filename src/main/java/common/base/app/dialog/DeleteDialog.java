package common.base.app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.renrinix.passwordsecure.interaction.R;

import common.base.app.listener.DeleteListener;

/**
 * Asks to confirm a delete with the given message; the positive button reports onDeleteConfirmed,
 * the negative button (or Back) onDeleteCancelled.
 */
public class DeleteDialog {
    private DeleteListener listener;

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public void show(Context context, String message, int positiveRes, int negativeRes) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_delete_record)
                .setMessage(message)
                .setPositiveButton(positiveRes, (dialog, which) -> listener.onDeleteConfirmed())
                .setNegativeButton(negativeRes, (dialog, which) -> listener.onDeleteCancelled())
                .setOnCancelListener(dialog -> listener.onDeleteCancelled())
                .show();
    }
}
