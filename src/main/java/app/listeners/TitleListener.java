/*
 * Receives an entered title or a cancellation; AddCategoryDialog drives both.
 */
package app.listeners;

public interface TitleListener {
    void onCancelled();

    void onTitleEntered(String title);
}
