/*
 * Single callback that reports which index the user selected.
 */
package app.listeners;

public interface IndexListener {
    void onIndexSelected(int index);
}
