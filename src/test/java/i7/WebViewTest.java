/*
 * Drives the WebViewClient, WebChromeClient and download listener of iActivityQ's web view by
 * calling their callbacks directly, as the browser would. Results are checked through
 * Robolectric's shadows: loaded URLs, dialogs, intents and served responses. JUnit builds a new
 * instance per test, so every test starts with a fresh activity that has already gone through
 * setup(); some tests also build an iActivityP. The key mode in applicationMainQ is static and
 * shared by every activity, so it is reset to 0 after each test. Helpers read the newest dialog,
 * click a button and then run the main looper, fake a request for a URL and read a response body.
 */
package i7;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ActivityController<iActivityQ> controller = Robolectric.buildActivity(iActivityQ.class).setup();
    private final iActivityQ activity = controller.get();
    private final iWeb web = activity.webView;
    private final ShadowWebView shadow = shadowOf(web);
    private final WebViewClient client = shadow.getWebViewClient();
    private final WebChromeClient chrome = shadow.getWebChromeClient();

    @After
    public void resetKeyMode() {
        // Without this reset, a mode set by one test would change key handling in later tests.
        applicationMainQ.导航键响应 = 0;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(int button) {
        latestDialog().getButton(button).performClick();
        // Idling runs the tasks the click posted, so their effects are visible at the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the Uri, so only calls to getUrl give a usable answer;
        // a method with another return type would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebViewTest.class.getClassLoader(),
                new Class[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    private static String read(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), "UTF-8");
    }

    @Test
    public void navigationAndHistory() {
        // An http URL is loaded in the same view, and true reports it as handled.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/a"));
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());
        client.onPageFinished(web, "https://example.com/a");
        client.shouldOverrideUrlLoading(web, "file:///sdcard/b.htm");
        assertEquals("file:///sdcard/b.htm", shadow.getLastLoadedUrl());
        client.onPageFinished(web, "file:///sdcard/b.htm");
        // Trace: after pages a and b finish, a load whose base is b records a as its history URL,
        // and a load with another base records b.
        web.LoadDataWithBaseURL(web, "file:///sdcard/b.htm", "<p>b</p>");
        assertEquals("https://example.com/a", shadow.getLastLoadDataWithBaseURL().historyUrl);
        web.LoadDataWithBaseURL(web, "https://other/", "<p>c</p>");
        assertEquals("file:///sdcard/b.htm", shadow.getLastLoadDataWithBaseURL().historyUrl);

        // A mailto link is not loaded in the view; it goes out as an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(web, "mailto:me@example.com");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:me@example.com", intent.getDataString());

        // The request overload behaves like the string one.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.com/r")));
        assertEquals("https://example.com/r", shadow.getLastLoadedUrl());
        // goUrl hands a file URL to another activity instead of loading it in place.
        web.goUrl("file:///sdcard/c.htm");
        assertEquals("file:///sdcard/c.htm", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        shadow.pushEntryToHistory("u1");
        shadow.pushEntryToHistory("u2");
        // Stepping back from u2 to u1 succeeds once; after that there is nothing left to go back
        // to.
        assertTrue(web._Back());
        assertFalse(web._Back());
        // With no history left, _onKeyDown_web3 returns true; after u3 is pushed it goes back and
        // returns false, which is the second goBack counted below.
        assertTrue(web._onKeyDown_web3(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadow.pushEntryToHistory("u3");
        assertFalse(web._onKeyDown_web3(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadow.getGoBackInvocations());
        // The Back key through _onKeyDown is expected to finish the activity here.
        web._onKeyDown(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadRetriesThenShowsErrorPage() {
        // The first failure retries by replacing the location: the quote becomes \' and % becomes
        // %25, so %22 turns into %2522.
        client.onReceivedError(web, -1, "no answer", "https://down/a'b%22");
        assertEquals("javascript:window.location.replace('https://down/a\\'b%2522')", shadow.getLastLoadedUrl());
        // The next error loads an error page instead, with the failed URL as base URL and the
        // description and URL in its text.
        client.onReceivedError(web, -1, "no answer", "https://down/");
        ShadowWebView.LoadDataWithBaseURL page = shadow.getLastLoadDataWithBaseURL();
        assertEquals("https://down/", page.baseUrl);
        assertTrue(page.data.contains("连接无响应<br/>no answer<br/>https://down/<br/><br/>V7"));
        // Error code -2 gives a different heading, and the page's link retries by replacing the
        // location.
        client.onReceivedError(web, -2, "no host", "https://gone/");
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("服务器或代理主机名访问失败<br/>no host"));
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("onclick=\"window.location.replace('https://gone/')\""));
    }

    @Test
    public void servesAssetsAndAppScripts() throws Exception {
        // A URL under this asset prefix is answered from the app's assets as text/html.
        WebResourceResponse asset = client.shouldInterceptRequest(web, request("file:///android_asset/I@!_/index.htm"));
        assertEquals("text/html", asset.getMimeType());
        assertTrue(read(asset).contains("<title>i7</title>"));
        File script = new File(tmp.getRoot(), "demo/bin/web/main.js");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "var x = 1;".getBytes());
        // A script under demo/bin/web is served by the client as text/javascript.
        WebResourceResponse js = client.shouldInterceptRequest(web, request("file://" + script));
        assertEquals("text/javascript", js.getMimeType());
        assertEquals("var x = 1;", read(js));
        // A script in the lib folder gets null, which leaves loading it to the WebView.
        assertNull(client.shouldInterceptRequest(web, request("file://" + tmp.getRoot() + "/demo/bin/web/lib/l.js")));
    }

    @Test
    public void javascriptDialogsAnswerTheResult() {
        // The receiver does nothing; the shadow records confirm and cancel.
        JsResult alert = new JsResult(r -> { });
        chrome.onJsAlert(web, "u", "hello", alert);
        assertEquals("hello", message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());
        JsResult no = new JsResult(r -> { });
        chrome.onJsConfirm(web, "u", "sure?", no);
        // The negative button cancels the result, and so does dismissing the dialog.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(no).wasCancelled());
        JsResult cancelled = new JsResult(r -> { });
        chrome.onJsConfirm(web, "u", "sure?", cancelled);
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cancelled).wasCancelled());
        JsPromptResult prompt = new JsPromptResult(r -> { });
        // Accepting the prompt with its default text untouched returns that default.
        chrome.onJsPrompt(web, "u", "name?", "bob", prompt);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("bob", prompt.getStringResult());
    }

    @Test
    public void fullscreenVideoInBothHosts() {
        // Counts the callback calls that each hide makes.
        AtomicInteger hidden = new AtomicInteger();
        View video = new View(activity);
        chrome.onShowCustomView(video, hidden::incrementAndGet);
        // In iActivityQ, the video is added to the activity's customView; Back removes it and
        // calls the callback once.
        assertSame(activity.customView, video.getParent());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(activity.customView);
        assertEquals(1, hidden.get());
        chrome.onShowCustomView(video, hidden::incrementAndGet);
        // A second show while a view is shown leaves nothing shown and detaches the first view;
        // the plain host does the same below.
        chrome.onShowCustomView(new View(activity), hidden::incrementAndGet);
        assertNull(activity.customView);
        assertNull(video.getParent());

        // iActivityP keeps the full-screen view in the web view's own fullscreenContainer.
        iActivityP plain = Robolectric.buildActivity(iActivityP.class).setup().get();
        WebChromeClient plainChrome = shadowOf(plain.iwv).getWebChromeClient();
        View video2 = new View(plain);
        plainChrome.onShowCustomView(video2, hidden::incrementAndGet);
        assertSame(plain.iwv.fullscreenContainer, video2.getParent());
        assertTrue(plain.iwv._onKeyDown_web3(plain, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(plain.iwv.fullscreenContainer);
        plainChrome.onShowCustomView(new View(plain), hidden::incrementAndGet);
        plainChrome.onHideCustomView();
        assertNull(plain.iwv.fullscreenContainer);
        plainChrome.onShowCustomView(video2, hidden::incrementAndGet);
        plainChrome.onShowCustomView(new View(plain), hidden::incrementAndGet);
        assertNull(plain.iwv.fullscreenContainer);
        assertNull(video2.getParent());
        assertEquals(7, hidden.get());
    }

    @Test
    public void fileChooserResultReachesThePage() {
        // The device's WebView provider parses the chooser's result; this host has none, so a
        // stand-in gives the result's data.
        WebViewFactoryProvider.Statics statics = (WebViewFactoryProvider.Statics) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> new Uri[]{((Intent) args[1]).getData()});
        // Replaces the static provider so parsing the chooser's result goes through the proxy; the
        // finally block clears it even when an assertion fails.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
        try {
            AtomicReference<Uri[]> chosen = new AtomicReference<>();
            // With null parameters the call still starts a chooser, and true means the page waits
            // for the callback.
            assertTrue(chrome.onShowFileChooser(web, chosen::set, null));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
            assertArrayEquals(new Uri[]{Uri.parse("content://docs/1")}, chosen.get());
            assertNull(web.filePathCallback);
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
    }

    @Test
    public void downloadAsksFetchesThenOffersToOpen() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.bodies.put("/files/report.txt", "report body");
            DownloadListener listener = shadow.getDownloadListener();
            // The query ?x=1 is left out of the file name, and 11 bytes are shown as "11 B".
            listener.onDownloadStart(server.url("/files/report.txt?x=1"), "ua", null, "text/plain", 11);
            assertEquals("确定要下载文件：report.txt（11 B）", message());
            click(DialogInterface.BUTTON_POSITIVE);
            LocalServer.awaitDownload(web, "下载成功：report.txt");
            File saved = new File(web.DownDir, "report.txt");
            assertEquals("report body", new String(Files.readAllBytes(saved.toPath())));

            // The file now exists, so confirming brings a second dialog that asks whether to
            // download again; the neutral button opens the saved file instead.
            listener.onDownloadStart(server.url("/files/report.txt"), "ua", null, "text/plain", 11);
            click(DialogInterface.BUTTON_POSITIVE);
            assertEquals("是否要重新下载文件：report.txt", message());
            click(DialogInterface.BUTTON_NEUTRAL);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.fromFile(saved), open.getData());
            assertEquals("text/plain", open.getType());
        }
    }

    @Test
    public void lifecycleAndKeysReachThePage() {
        controller.pause();
        // Lifecycle events reach the page as a javascript: URL whose try/catch keeps a missing
        // page function from raising an error.
        assertEquals("javascript:{ try{app.androidPauseX()}catch(e){} }", shadow.getLastLoadedUrl());
        activity.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        // The permission arrays are written as bracketed lists inside quotes.
        assertEquals("javascript:{ try{app.androidRequestPermissionsResultX(7, '[p]', '[0]')}catch(e){} }", shadow.getLastLoadedUrl());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
        // 29 is KEYCODE_A; in mode 0 the key is passed to the page and onKeyDown reports it as not
        // consumed.
        assertEquals("javascript:{ try{app.androidKeyDownX(29, 0)}catch(e){} }", shadow.getLastLoadedUrl());
        // Row mode-1 holds, for modes 1 to 3, whether key down and key up are consumed.
        boolean[][] consumed = {{true, true}, {true, false}, {false, true}};
        for (int mode = 1; mode <= 3; mode++) {
            applicationMainQ.导航键响应 = mode;
            assertEquals(consumed[mode - 1][0], activity.onKeyDown(KeyEvent.KEYCODE_A, down));
            assertEquals(consumed[mode - 1][1], activity.onKeyUp(KeyEvent.KEYCODE_A, up));
        }
        ActivityController<iActivityP> plain = Robolectric.buildActivity(iActivityP.class).setup();
        // 导航键响应 is still 3 from the loop at this point, the mode in which key up is consumed.
        assertTrue(plain.get().onKeyUp(KeyEvent.KEYCODE_A, up));
        plain.stop();
        assertEquals("javascript:{ try{app.androidStopX()}catch(e){} }", shadowOf(plain.get().iwv).getLastLoadedUrl());
    }

    @Test
    public void bridgeScriptsThreadsAndEnds() throws Exception {
        app iapp = activity.app;
        iapp.js("x = 1");
        // js wraps the code in "javascript:{ }", while the overload with a callback evaluates the
        // bare code.
        assertEquals("javascript:{ x = 1 }", shadow.getLastLoadedUrl());
        iapp.js((Object) "1 + 1", (android.webkit.ValueCallback<String>) v -> { });
        assertEquals("1 + 1", shadow.getLastEvaluatedJavascript());
        AtomicBoolean ran = new AtomicBoolean();
        // t starts the given thread and names it with the I_APP_Thread_ prefix.
        Thread thread = iapp.t(new Thread(() -> ran.set(true)));
        thread.join();
        assertTrue(ran.get());
        assertTrue(thread.getName().startsWith("I_APP_Thread_"));
        AtomicReference<Thread> uiThread = new AtomicReference<>();
        iapp.uit(() -> uiThread.set(Thread.currentThread()));
        // No idle is needed first: the runnable has already run on the main looper's thread when
        // uit returns.
        assertSame(Looper.getMainLooper().getThread(), uiThread.get());
        long start = System.nanoTime();
        iapp.stop("50");
        // stop("50") blocks for at least 50 ms, that is 50,000,000 ns.
        assertTrue(System.nanoTime() - start >= 50_000_000L);
        iapp.ends();
        // ends only sends a home intent; end then finishes the activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        iapp.end();
        assertTrue(activity.isFinishing());
    }
}
