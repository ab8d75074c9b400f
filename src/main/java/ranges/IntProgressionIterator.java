/*
 * Yields the ints of an arithmetic progression from first to end by step. end must be reached
 * exactly by adding step, as in 1, 4, 7 for first 1, end 7 and step 3.
 */
package ranges;

import java.util.NoSuchElementException;

import collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean hasNextValue;
    private int nextValue;

    public IntProgressionIterator(int first, int end, int step) {
        this.step = step;
        this.end = end;
        boolean notEmpty = true;
        // A positive step is empty when first exceeds end; any other step is empty when first is
        // below end. An empty iterator parks nextValue at end, so nextInt throws at once.
        if (step > 0 ? first > end : first < end) {
            notEmpty = false;
        }
        this.hasNextValue = notEmpty;
        this.nextValue = notEmpty ? first : end;
    }

    @Override
    public int nextInt() {
        int i = this.nextValue;
        // Reaching end returns it once and clears the flag. A later call sees end again with the
        // flag cleared and throws.
        if (i == this.end) {
            if (!this.hasNextValue) {
                throw new NoSuchElementException();
            }
            this.hasNextValue = false;
            return i;
        }
        this.nextValue = this.step + i;
        return i;
    }

    @Override
    public boolean hasNext() {
        return this.hasNextValue;
    }
}
