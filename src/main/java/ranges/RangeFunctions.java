/*
 * Static min, max, clamping and progression helpers that code outside the package reaches through
 * RangesKt.
 */
package ranges;

abstract class RangeFunctions extends RangesBase {
    RangeFunctions() {
    }

    public static int maxOfInt(int a, int b) {
        return a >= b ? a : b;
    }

    public static int minOfInt(int a, int b) {
        return a <= b ? a : b;
    }

    public static long minOfLong(long a, long b) {
        return a <= b ? a : b;
    }

    public static int coerceInRange(int value, int minimumValue, int maximumValue) {
        // An inverted bound pair is rejected, not clamped. Otherwise, with bounds 0..10, 15 gives
        // 10, -3 gives 0 and 7 stays 7.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum "
                            + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        return value > maximumValue ? maximumValue : value;
    }

    public static IntProgression downToProgression(int from, int to) {
        // Builds a progression from from toward to with step -1, for example 5, 4, 3, 2 for from 5
        // and to 2.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    // The exclusive end MIN_VALUE leaves nothing below it, so the range is empty.
    public static IntRange untilProgression(int from, int to) {
        // untilProgression(0, 5) gives 0..4. MIN_VALUE is checked first because to - 1 would wrap
        // to MAX_VALUE.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
    }
}
