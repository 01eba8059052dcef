package i7;

import android.app.Activity;

import app.util.AppInfoListener;
import app.util.CrashHandler;

/**
 * The app's global state: the hosting activity, the key mode, the log switch, and the log and
 * crash handler that AppInfo sets.
 */
public class applicationMainQ {
    /**
     * Null until setApp is called, so anything reading it before then gets null.
     */
    public static Activity app = null;
    /** 0: keys pass on; 1: key-down and key-up consumed; 2: key-down only; 3: key-up only. */
    public static int 导航键响应 = 0;
    public static boolean logOutput = false;
    public static AppInfoListener alt = null;
    public static CrashHandler achr = null;

    public static void setApp(Activity activity) {
        app = activity;
    }
}
