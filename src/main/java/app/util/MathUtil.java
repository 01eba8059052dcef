package app.util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public final class MathUtil {
    /** A random long between a and b, both included. */
    public static long randomBetween(long a, long b) {
        long low = Math.min(a, b), high = Math.max(a, b);
        // high + 1 because nextLong's upper bound is exclusive, so randomBetween(3, 1) gives 1, 2
        // or 3. high must stay below Long.MAX_VALUE.
        return ThreadLocalRandom.current().nextLong(low, high + 1);
    }

    /** The text after the first left up to the next right; null when either is missing. */
    public static String substringBetween(String text, String left, String right) {
        if (text == null || left == null || right == null) return null;
        int start = text.indexOf(left);
        if (start < 0) return null;
        start += left.length();
        // The search for right starts after left, so "<a>x</a><a>y</a>" with "<a>" and "</a>"
        // gives "x".
        int end = text.indexOf(right, start);
        return end < 0 ? null : text.substring(start, end);
    }

    /** That many milliseconds after 1970 as "yyyy-MM-dd HH:mm:ss". */
    public static String timeString(long millis) {
        // Uses the default time zone. In UTC, 100000 gives "1970-01-01 00:01:40". A new formatter
        // on each call, as SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** An array or collection as its elements' text, a single value as one element; null stays null. */
    public static String[] toStringArray(Object value) {
        // A String[] is returned as the same array.
        if (value == null || value instanceof String[]) return (String[]) value;
        Object[] items = value instanceof Object[] ? (Object[]) value
                : value instanceof Collection ? ((Collection<?>) value).toArray() : new Object[]{value};
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) texts[i] = String.valueOf(items[i]);
        return texts;
    }
}
