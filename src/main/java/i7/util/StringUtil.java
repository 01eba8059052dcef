package i7.util;

import i.app.iPb;

import java.text.DecimalFormat;

public final class StringUtil {
    /** 6: the version label of this build. */
    public static String getInfo(int what) {
        // Any other value gives null.
        return what == 6 ? new iPb().version : null;
    }

    /** The url's last segment. */
    public static String getFileName(String url) {
        // No slash gives the whole text, and a trailing slash gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** A size such as "1.5 MB"; a negative size is an unknown length. */
    public static String formatSize(long bytes) {
        if (bytes < 0) return "未知大小";
        double size = bytes;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB. 1536 gives "1.5 KB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(size) + " " + UNITS[unit];
    }

    /** http or https. */
    public static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
