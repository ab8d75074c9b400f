/*
 * Reports a selection as two ints, or as a position with its string.
 */
package app.listeners;

public interface SelectionListener {
    void onPositionSelected(int first, int second);

    void onValueSelected(int position, String value);
}
