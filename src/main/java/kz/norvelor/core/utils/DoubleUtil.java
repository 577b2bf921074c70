package kz.norvelor.core.utils;

public final class DoubleUtil {

    private static final double EPS = 1e-6;

    private DoubleUtil() {
    }

    /**
     * Both null is equal; exactly one null is not.
     */
    public static boolean equals(Double a, Double b) {
        if (a == null || b == null) {
            return a == null && b == null;
        }
        return Math.abs(a - b) < EPS;
    }

    /**
     * False when either value is null.
     */
    public static boolean less(Double a, Double b) {
        if (a == null || b == null) {
            return false;
        }
        return a < b - EPS;
    }
}
