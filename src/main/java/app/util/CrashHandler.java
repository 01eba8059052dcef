/*
 * Installs itself as the process-wide handler for uncaught exceptions, saves the crash's stack
 * traces to a log file on external storage and hands them to CrashReporter, then passes the crash
 * on to the handler that was the default before it. init must run before any crash, because it
 * sets the context, the log path and the previous handler that uncaughtException relies on.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并保存错误日志.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Eagerly created single instance; the private constructor keeps it the only one.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    private String logFilePath;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Writes the stack trace of each throwable in the cause chain in turn, following getCause
     * until it is null, into one string. Returns false only if writing or reporting throws.
     */
    private boolean saveCrashLog(Throwable ex) {
        Throwable throwable = ex;
        StringWriter str = new StringWriter();
        PrintWriter printWriter = new PrintWriter(str);
        do {
            throwable.printStackTrace(printWriter);
            throwable = throwable.getCause();
        } while (throwable != null);
        printWriter.close();
        try {
            // When external storage is not mounted, nothing is reported or written, yet the method
            // still returns true.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                // Line endings are normalized by first dropping every CR and then turning each LF
                // into CRLF, so "a\r\nb" stays "a\r\nb" instead of becoming "a\r\r\nb".
                String body = str.toString().replace("\r", "").replace("\n", "\r\n");
                CrashReporter.report(context, body);
                File file = new File(logFilePath);
                // The mkdirs result is ignored; if the folder can't be made, opening the stream
                // below throws and the method returns false.
                file.getParentFile().mkdirs();
                // Encodes with the platform's default charset.
                byte[] bs = body.getBytes();
                // The stream is opened without append, so each crash replaces the previous log.
                try (FileOutputStream fileOutputStream = new FileOutputStream(logFilePath)) {
                    fileOutputStream.write(bs);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void init(Context appCtx) {
        context = appCtx;
        // Keeps the previous handler so the crash still reaches it after the log is saved; a second
        // init keeps the one it had, as this handler is already the default.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // From Android 11 (API R) on, the log goes under the app's own external files directory;
        // on older versions it goes under StorageUtils' root path. In both cases the file is named
        // after the package.
        logFilePath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? appCtx.getExternalFilesDir("") : StorageUtils.getRootPath(appCtx))
                + "/.i/app/ErrLog/" + appCtx.getPackageName() + ".log";
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable skips saving but is still passed on.
        if (ex != null) saveCrashLog(ex);
        defaultHandler.uncaughtException(thread, ex);
    }
}
