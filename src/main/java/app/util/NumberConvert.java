package app.util;

import java.math.BigDecimal;

/**
 * Numbers from a Number or from its text, whole or decimal; any other text throws
 * NumberFormatException.
 */
public final class NumberConvert {
    public static String stringOf(Object value) {
        return value == null ? null : value.toString();
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) return (Number) value;
        // BigDecimal takes "12.7" or " 3 " but not "1,5" or "abc". A null becomes "null" and
        // throws.
        return new BigDecimal(String.valueOf(value).trim());
    }

    public static int toInt(Object value) {
        // intValue drops the fraction, so "12.7" gives 12.
        return toNumber(value).intValue();
    }

    public static long toLong(Object value) {
        return toNumber(value).longValue();
    }

    public static float toFloat(Object value) {
        return toNumber(value).floatValue();
    }

    public static double toDouble(Object value) {
        return toNumber(value).doubleValue();
    }
}
