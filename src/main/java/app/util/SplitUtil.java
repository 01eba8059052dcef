package app.util;

import java.util.regex.Pattern;

public final class SplitUtil {
    /** Splits on the separator as plain text, empty pieces kept. */
    public static String[] split(String text, String separator) {
        // quote makes "." literal. Limit -1 keeps trailing empties: "a..b." gives a, "", b, "".
        return text.split(Pattern.quote(separator), -1);
    }
}
