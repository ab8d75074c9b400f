/*
 * Public entry points that forward each call unchanged to RangeFunctions. That class is
 * package-private, so code outside the package reaches these helpers only through this class.
 */
package ranges;

public abstract class RangesKt extends RangeFunctions {
    public static int maxOfInt(int a, int b) {
        return RangeFunctions.maxOfInt(a, b);
    }

    public static int minOfInt(int a, int b) {
        return RangeFunctions.minOfInt(a, b);
    }

    public static int coerceInRange(int value, int minimumValue, int maximumValue) {
        return RangeFunctions.coerceInRange(value, minimumValue, maximumValue);
    }

    public static IntProgression downToProgression(int from, int to) {
        return RangeFunctions.downToProgression(from, to);
    }

    public static IntRange untilProgression(int from, int to) {
        return RangeFunctions.untilProgression(from, to);
    }

    public static long minOfLong(long a, long b) {
        return RangeFunctions.minOfLong(a, b);
    }
}
