package common.base.app.listener;

/**
 * Told the result of a CategoryDialog: the new category's name, or that the dialog was cancelled.
 */
public interface CategoryListener {
    void onCategoryAdded(String category);

    void onCategoryCancelled();
}
