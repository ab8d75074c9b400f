package common.base.app.listener;

/**
 * Told the answer to a DeleteDialog: confirmed (delete the record) or cancelled.
 */
public interface DeleteListener {
    void onDeleteConfirmed();

    void onDeleteCancelled();
}
