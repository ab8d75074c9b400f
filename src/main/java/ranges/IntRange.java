/*
 * A closed int range with step 1, built on IntProgression. Any range whose first is greater than
 * its last counts as empty, and the shared EMPTY instance is 1..0.
 */
package ranges;

import e3.DefaultConstructorMarker;

public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion(null);
    private static final IntRange EMPTY = new IntRange(1, 0);

    public static final class Companion {
        private Companion() {
        }

        public final IntRange getEmpty() {
            return IntRange.getEmpty();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    public static final IntRange getEmpty() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Any two empty ranges are equal whatever their bounds, so 5..2 equals 1..0. hashCode
            // returns -1 for all of them to match.
            if (isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            }
            return first() == ((IntRange) other).first() && last() == ((IntRange) other).last();
        }
        return false;
    }

    public boolean contains(int i) {
        // Both ends are inclusive, so 1..3 contains 1 and 3. An empty range contains nothing,
        // since no i can satisfy first <= i <= last.
        return first() <= i && i <= last();
    }

    public Integer getLast() {
        return Integer.valueOf(last());
    }

    public Integer getFirst() {
        return Integer.valueOf(first());
    }

    @Override
    public boolean isEmpty() {
        return first() > last();
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : first() * 31 + last();
    }

    @Override
    public String toString() {
        return first() + ".." + last();
    }
}
