package common.base.app.listener;

/**
 * Told the custom field an AddFieldDialog adds: its type (0 text, 1 hidden) and its title.
 */
public interface DialogListener {
    void onFieldAdded(int type, String title);
}
