/*
 * Embeds the app's web view in a plain Activity through iWeb.getInstance and checks what that sets
 * up: the index page under the app folder, the two JavaScript bridges and the crash handler.
 * Before each test, the default uncaught-exception handler is swapped for a recorder, so the crash
 * test can show that exceptions still arrive there after logging. After each test, the handler
 * captured at construction is put back. The other tests read log.txt in the app folder and drive
 * the download listener against a LocalServer.
 */
package i7;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import app.util.CrashHandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmbedTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured when the test instance is built, before embed() replaces it, so restore() can
     * reinstall the JVM's own handler.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    private final AtomicReference<Throwable> reachedPrevious = new AtomicReference<>();
    private Activity host;
    private String dir;
    private iWeb web;

    /** The user's class that getInstance attaches as IAPP_Java. */
    public static class UserBridge {
        /**
         * Holds the iWeb that getInstance passes in, so a test can check that the same instance
         * was handed over.
         */
        final iWeb web;

        public UserBridge(iWeb web) {
            this.web = web;
        }
    }

    @Before
    public void embed() {
        // Set before getInstance; the crash test expects an exception to reach this recorder after
        // the installed handler has logged it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> reachedPrevious.set(ex));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The app folder handed to getInstance; note.txt and log.txt are expected to be written
        // under it.
        dir = tmp.getRoot() + "/demo";
        web = iWeb.getInstance(host, "demo", dir, UserBridge.class);
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    private static String message() {
        // Expects the latest dialog to show its text in android.R.id.message; with no dialog
        // shown, this fails before any assertion.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String appLog() throws Exception {
        // Read as UTF-8 because the log lines carry a Chinese prefix.
        return new String(Files.readAllBytes(new File(dir, "log.txt").toPath()), "UTF-8");
    }

    @Test
    public void getInstanceLoadsTheAppWithBothBridges() {
        ShadowWebView shadow = shadowOf(web);
        // Only the part up to "?v=" is compared; the value after it is not checked.
        assertTrue(shadow.getLastLoadedUrl().startsWith("file://" + dir + "/bin/web/index.htm?v="));
        // assertSame shows that the object registered as IAPP is the web view's app field itself.
        assertSame(web.app, shadow.getJavascriptInterface("IAPP"));
        assertSame(web, ((UserBridge) shadow.getJavascriptInterface("IAPP_Java")).web);
        // getInstance makes the CrashHandler singleton the default handler in place of the
        // recorder from embed().
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(applicationMainQ.alt);
        // A relative name passed to fw resolves against the app folder.
        web.app.fw("note.txt", "in the app's folder");
        assertTrue(new File(dir, "note.txt").exists());
    }

    @Test
    public void consoleErrorsAndSysoLandInTheAppLog() throws Exception {
        // An error-level console message is logged with a prefix and "(source:line)", and the syso
        // text follows on its own line, in call order.
        shadowOf(web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("bad thing", "page.js", 3, ConsoleMessage.MessageLevel.ERROR));
        web.app.syso("hello log");
        assertEquals("错误: bad thing(page.js:3)\nhello log\n", appLog());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndPassedOn() throws Exception {
        // The crash log is read below from the external files directory, so storage is reported as
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppInfo.getInstance(host, "demo", dir);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash-test");
        });
        thread.start();
        // Joining waits until the thrown exception has passed through the handlers, before
        // anything is asserted.
        thread.join();
        assertEquals("crash-test", reachedPrevious.get().getMessage());
        File crashLog = new File(host.getExternalFilesDir(""), ".i/app/ErrLog/" + host.getPackageName() + ".log");
        // Lines in the crash log end with \r\n.
        assertTrue(new String(Files.readAllBytes(crashLog.toPath())).contains("IllegalStateException: crash-test\r\n"));
        assertTrue(appLog().startsWith("错误: java.lang.IllegalStateException: crash-test"));
    }

    @Test
    public void finishedDownloadsInstallOrOpen() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.bodies.put("/app", "apk bytes");
            server.bodies.put("/note.txt", "note");
            // 1572864 bytes is 1.5 × 1048576, shown as 1.5 MB; the file is expected to be named
            // app.apk although the URL path is /app.
            shadowOf(web).getDownloadListener().onDownloadStart(server.url("/app"), "ua", null,
                    "application/vnd.android.package-archive", 1572864);
            assertEquals("确定要下载文件：app.apk（1.5 MB）", message());
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Waits for the success toast, with no downloads still running.
            LocalServer.awaitDownload(web, "下载成功：app.apk");
            Intent install = shadowOf(host).getNextStartedActivity();
            // A finished APK download is expected to start an activity with the file's Uri and the
            // package-archive type.
            assertEquals(Uri.fromFile(new File(web.DownDir, "app.apk")), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // With openAfterDownload set, a finished file is opened through a view intent, here
            // typed text/plain for a .txt name.
            web.openAfterDownload = true;
            web.startDownload(server.url("/note.txt"), new File(web.DownDir, "note.txt"));
            LocalServer.awaitDownload(web, "下载成功：note.txt");
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("text/plain", open.getType());

            // An empty type and a length of -1 give the unknown-size text, and the name comes from
            // the URL's last path segment.
            shadowOf(web).getDownloadListener().onDownloadStart(server.url("/x.bin"), "ua", null, "", -1);
            assertEquals("确定要下载文件：x.bin（未知大小）", message());
        }
    }
}
