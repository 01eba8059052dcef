package app.util;

import android.content.Context;

/**
 * Hands a crash's text to the app's log as an error.
 */
public final class CrashReporter {
    /**
     * Level 4 is error. It always goes to logcat, and to log.txt once a listener exists.
     */
    public static void report(Context ctx, String text) {
        AppInfoListener.log(ctx, 4, text);
    }
}
