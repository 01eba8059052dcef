/*
 * Writes the app's messages to Android's log and appends them, with a level label, to log.txt in
 * the app folder of the most recently constructed listener. A static helper also shows short
 * toasts. The static instance links the two: until a listener is constructed, write and the file
 * half of log do nothing.
 */
package app.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import i7.AppInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The log of an app started with a name: log.txt in the app's folder.
 */
public class AppInfoListener {
    public static AppInfoListener instance = null;
    /** Index is the level: 1 tip, 2 log, 3 warning, 4 error. */
    private static final String[] LEVEL_NAMES = {"", "提示", "日志", "警告", "错误"};
    /**
     * Indexed like LEVEL_NAMES; slot 0 is never read, because log maps any level outside 1 to 4 to
     * 2, so level 7 is logged at VERBOSE as 日志.
     */
    private static final int[] LEVEL_PRIORITIES = {Log.INFO, Log.INFO, Log.VERBOSE, Log.WARN, Log.ERROR};

    final AppInfo info;

    public AppInfoListener(AppInfo info) {
        this.info = info;
        instance = this;
    }

    /**
     * Synchronized on the class, so lines from different threads are appended one at a time.
     */
    public static synchronized void write(String msg) {
        if (instance == null) return;
        FileUtil.writeBytes(new File(instance.info.pDir, "log.txt"), (msg + "\n").getBytes(StandardCharsets.UTF_8), true);
    }

    public static void show(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void log(Context ctx, int level, String msg) {
        int known = level >= 1 && level <= 4 ? level : 2;
        Log.println(LEVEL_PRIORITIES[known], "iapp", msg);
        if (instance != null) write(LEVEL_NAMES[known] + ": " + msg);
    }
}
