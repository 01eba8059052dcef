/*
 * Checks the HTTP helpers of the app bridge against a LocalServer on 127.0.0.1. Each test puts a
 * body under a path and calls a bridge method on the app taken from a freshly set-up iActivityQ.
 * It then reads what the server recorded of the last request: method, cookie, referer, content
 * type, query and body. Setup deletes the bridge's cookie first, so a value kept by an earlier
 * test cannot reach the Cookie header, and teardown stops the server.
 */
package i7;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeHttpTest {
    /**
     * Gives each test a fresh directory for downloaded and uploaded files, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;
    private iActivityQ activity;
    private app iapp;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        // setup() runs create, start and resume, so the activity's web view and its app field
        // exist before any test reads them.
        activity = Robolectric.buildActivity(iActivityQ.class).setup().get();
        iapp = activity.app;
        iapp.hs("del cookie");
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void hsGetsAndPosts() {
        // The reply is Chinese text, so the check only passes if the bridge decodes the UTF-8
        // bytes that LocalServer sends.
        server.bodies.put("/page", "你好");
        assertEquals("你好", iapp.hs(server.url("/page")));
        assertEquals("GET", server.method);
        // With data and a charset, the same method sends a POST, and the data reaches the server
        // as the body unchanged.
        assertEquals("你好", iapp.hs(server.url("/page"), "a=1&b=2", "UTF-8"));
        assertEquals("POST", server.method);
        assertEquals("a=1&b=2", server.body);
        // The Object cast picks the four-argument overload; the test expects its last argument to
        // arrive as the Referer header.
        iapp.hs((Object) server.url("/page"), null, null, "http://from/");
        assertEquals("http://from/", server.referer);
    }

    @Test
    public void cookieIsKeptSentShownAndDeleted() {
        server.bodies.put("/page", "ok");
        // The server's cookie carries a Path attribute, yet the next assertion expects only the
        // name=value pair back.
        server.setCookie = "sid=42; Path=/";
        iapp.hs(server.url("/page"));
        assertEquals("sid=42", iapp.hs("cookie"));
        // With no Set-Cookie in later replies, the Cookie header on the next request can only come
        // from what the bridge kept.
        server.setCookie = null;
        iapp.hs(server.url("/page"));
        assertEquals("sid=42", server.cookie);
        // A "cookie:" command replaces the kept value instead of adding to it, since the next
        // request sends only user=me.
        iapp.hs("cookie:user=me");
        iapp.hs(server.url("/page"));
        assertEquals("user=me", server.cookie);
        iapp.hs("del cookie");
        assertNull(iapp.hs("cookie"));
        iapp.hs(server.url("/page"));
        assertNull(server.cookie);
    }

    @Test
    public void hdSavesFileAndKeepsAnExistingOne() throws Exception {
        server.bodies.put("/f.txt", "first");
        String path = tmp.getRoot() + "/sub/f.txt";
        // The result is the number of bytes written: "first" is 5 bytes, and the missing sub
        // folder is created on the way.
        assertEquals(5, iapp.hd(server.url("/f.txt"), path));
        server.bodies.put("/f.txt", "second!");
        // Without the overwrite flag, an existing file is kept and 0 is returned, as the read
        // below confirms.
        assertEquals(0, iapp.hd(server.url("/f.txt"), path));
        assertEquals("first", new String(Files.readAllBytes(new File(path).toPath())));
        // Passing true overwrites the file: "second!" is 7 bytes.
        assertEquals(7, iapp.hd(server.url("/f.txt"), path, true));
        assertEquals("second!", new String(Files.readAllBytes(new File(path).toPath())));
        // Of the extra arguments, the test checks only that "c=1" goes out as the Cookie header
        // and "q=1" as the POST body.
        assertEquals(7, iapp.hd((Object) server.url("/f.txt"), path, true, "c=1", "robot", "http://r/", false, "q=1"));
        assertEquals("POST", server.method);
        assertEquals("c=1", server.cookie);
        assertEquals("q=1", server.body);
    }

    @Test
    public void hufSendsFieldAndFileAndCallsThePage() throws Exception {
        server.bodies.put("/up", "stored");
        File doc = tmp.newFile("doc.txt");
        Files.write(doc.toPath(), "file body".getBytes());
        // A field whose value is an existing file path is sent as a file part, and the page
        // function named last is called with the reply.
        assertEquals("stored", iapp.huf(server.url("/up"), "name=me&doc=" + doc, "UTF-8", "done"));
        // Only the prefix is compared, because the boundary string follows it.
        assertTrue(server.contentType.startsWith("multipart/form-data; boundary="));
        assertTrue(server.body.contains("name=\"name\"\r\n\r\nme\r\n"));
        assertTrue(server.body.contains("name=\"doc\"; filename=\"doc.txt\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n"));
        assertEquals("javascript:{ done(\"stored\") }", shadowOf(activity.webView).getLastLoadedUrl());
        // With these arguments, the same method sends a GET that carries the field string as its
        // query.
        assertEquals("stored", iapp.huf(server.url("/up"), "q=1", null, "", "true"));
        assertEquals("GET", server.method);
        assertEquals("q=1", server.query);
    }

    @Test
    public void hwSendsViewIntent() {
        iapp.hw("https://example.com/x");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/x", intent.getDataString());
    }

    @Test
    public void sslErrorDialogProceedsOrCancels() {
        // An untrusted-certificate error; the certificate's names and dates play no part in the
        // dialog's outcome.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", new Date(), new Date()), "https://bad/");
        SslErrorHandler proceeding = new SslErrorHandler();
        shadowOf(activity.webView).getWebViewClient().onReceivedSslError(activity.webView, proceeding, error);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted, so the handler call has happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(proceeding).wasProceedCalled());
        SslErrorHandler cancelled = new SslErrorHandler();
        shadowOf(activity.webView).getWebViewClient().onReceivedSslError(activity.webView, cancelled, error);
        // Dismissing the dialog without a button must cancel the handler and must not proceed.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cancelled).wasCancelCalled());
        assertFalse(shadowOf(cancelled).wasProceedCalled());
    }

    @Test
    public void absentServerGivesNullAndMinusOne() {
        // The URL is taken before closing, so it names a port that nothing listens on any more.
        String url = server.url("/gone");
        server.close();
        // Failures come back as values: null from hs and -1 from hd, not as exceptions.
        assertNull(iapp.hs(url));
        assertEquals(-1, iapp.hd(url, tmp.getRoot() + "/gone.txt"));
    }
}
