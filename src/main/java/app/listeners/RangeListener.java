/*
 * Reports a range as two ints when it is set, three when stepped.
 */
package app.listeners;

public interface RangeListener {
    void onRangeSet(int first, int second);

    void onRangeStepped(int first, int second, int third);
}
