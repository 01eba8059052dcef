/*
 * Turns a WebView into an app shell. initWeb sets up the WebView settings, registers the IAPP
 * bridge and an optional IAPP_Java bridge, and installs the page client, the chrome client and the
 * download listener; getInstance builds a view, creates a user bridge class by reflection and
 * loads the app's bin/web/index.htm. Download requests pass through a confirmation dialog to
 * checkDownloadFile and startDownload, and downloadFile streams a URL into a random temp file
 * before moving it into place. A non-null confirmDialog blocks further prompts until DialogDismiss
 * clears it. The host Activity drives back navigation, full-screen views, file-chooser results and
 * lifecycle by calling the underscore-prefixed methods.
 */
package i7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.AppInfoListener;
import app.util.FileUtil;
import app.util.MathUtil;
import app.util.StorageUtils;
import app.util.UriBuilder;
import i7.util.HttpUtil;
import i7.util.IntentUtil;
import i7.util.MimeUtil;
import i7.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

/**
 * The constructors only call the WebView constructors, so initWeb must run before downloads, asset
 * loading or the bridges are used.
 */
public class iWeb extends WebView {
    //======== 核心 ========

    Context appContext = null;

    /**
     * Cached copy of the string last passed to setUserAgent; null until then.
     */
    private String userAgent = null;
    int retryCount = 0;
    int defaultMode = 1;
    /**
     * Plain stored value; setNewWindowMode writes it and getNewWindowMode reads it, and nothing
     * else here acts on it.
     */
    private int newWindowMode = 0;

    /**
     * Pending file-chooser callback; _onActivityResult answers it and then clears it, so each
     * callback gets at most one answer.
     */
    ValueCallback filePathCallback = null;

    /**
     * _onActivityResult only handles results whose request code equals this value, so the chooser
     * must be launched with the same code.
     */
    int fileChooserRequestCode = 79825985;

    //======附加函数和变量===========

    public String DownDir;

    /**
     * Set in initWeb; downloadFile writes partial data here so the target path only receives a
     * finished file.
     */
    public String TempDownDir;

    /**
     * startDownload compares this count with iDownFileX; with the default limit of 3, a start is
     * refused while the count is 3 or more.
     */
    public int iDownFile = 0;//当前下载任务数
    public int iDownFileX = 3;//最大同时下载任务个数
    /**
     * downloadFile adds bytes received here and adds each known content length to sizeDownData,
     * then subtracts that length from both when it ends.
     */
    public long newDownData = 0;
    public long sizeDownData = 0;

    public String WebName = "iAppWeb";

    //=====v======事件周边=====v==============
    public app app = null;
    /**
     * When false, startDownload shows neither its start toast nor its refusal toast.
     */
    boolean showToast = true;
    boolean loadingFlag = false;
    boolean openAfterDownload = false;
    private boolean logEnabled = false;

    /**
     * _onResume resets this to 0.
     */
    public int SourceViewMark = 0;

    public AppInfo appInfo = null;
    private HashMap extras = new HashMap();
    public boolean isFinished = false;


    private String cacheDir;

    public iWeb(Context context, AttributeSet as) {
        super(context, as);
    }

    public iWeb(Context context) {
        super(context);
    }

    /**
     * Static entry for callers that hold the view as an Object; anything that is not an iWeb, null
     * included, is ignored.
     */
    public static void _onActivityResult(Object o, int i, int i1, Intent intent) {
        if (o instanceof iWeb) ((iWeb) o)._onActivityResult(i, i1, intent);
    }

    /**
     * Returns 0 on success and -1 when the connection or the copy throws. Data goes to a temp file
     * first, and only a complete copy replaces filePath. Errors in the later move or install are
     * only printed and leave the result at 0.
     */
    int downloadFile(String downUrl, String filePath) {

        FileUtil.prepare(filePath, false);
        FileUtil.prepare(TempDownDir, true);
        File oldfile = new File(filePath);
        // A random long keeps concurrent downloads in the same temp directory from writing to the
        // same file.
        File newfile = new File(TempDownDir + "/" + new Random().nextLong() + ".xzz");
        long downsize = -1;
        int result = 0;//下载结果，0表示成功，-1表示失败

        InputStream is = null;
        OutputStream os = null;

        try {
            URL url = new URL(HttpUtil.resolveUrl(downUrl));
            URLConnection connection = url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                HttpUtil.trustConnection((HttpsURLConnection) connection);
            }
            // URLConnection reports -1 when the length is unknown or too large for an int; that
            // value gates both counter updates below.
            downsize = connection.getContentLength();
            is = connection.getInputStream();

            newfile.createNewFile();
            // Only known lengths go into the total, so the matching subtraction at the end uses
            // the same amount. For example, downloads of 100 and 200 bytes raise it to 300, and it
            // drops back to 200 when the first one ends.
            if (downsize != -1) sizeDownData += downsize;
            byte[] bs = new byte[1024];
            os = new FileOutputStream(newfile);
            int len;
            // Copies in 1 KB chunks and updates the shared progress counter after each write.
            while ((len = is.read(bs)) != -1) {
                os.write(bs, 0, len);
                newDownData += len;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Removes the partial temp file so a failed download leaves nothing behind.
            try {
                newfile.delete();
            } catch (Exception e2) {
                e.printStackTrace();
            }

            result = -1;

        } finally {
            // The streams are closed here, before the rename below, so all data is written to the
            // file before it is moved.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }

        if (result == 0) {

            // The old target is deleted first because renameTo can fail when the destination
            // exists.
            if (oldfile.exists()) {
                oldfile.delete();
            }

            try {

                // renameTo can fail, for example across file systems; FileUtil.move then moves the
                // data and the temp file is deleted.
                if (!newfile.renameTo(oldfile)) {
                    FileUtil.move(newfile.getPath(), oldfile.getPath(), true);
                    newfile.delete();
                }

                // The suffix check ignores case, so "App.APK" also starts the installer, using the
                // final path and not the temp file.
                if (filePath.toLowerCase().endsWith(".apk")) {
                    FileUtil.installApk(getContext(), filePath);
                }

            } catch (Exception ec) {
                ec.printStackTrace();
            }

        }

        // Subtracts the same length that was added earlier. newDownData is reduced by the reported
        // length, not by the bytes actually read.
        if (downsize != -1) {
            sizeDownData -= downsize;
            newDownData -= downsize;
        }
        return result;

    }

    /**
     * Picks a MIME type from the lowercase suffix and opens the asset under the original spelling.
     * For example, "js/Main.JS" is served as text/javascript from "js/Main.JS". Returns null when
     * the asset cannot be opened.
     */
    final WebResourceResponse loadAsset(String url_while_ask) {
        String suff = "";
        String url_lowercase = url_while_ask.toLowerCase();
        if (url_lowercase.endsWith(".js"))
            suff = "text/javascript";
        else if (url_lowercase.endsWith(".htm") || url_lowercase.endsWith(".html"))
            suff = "text/html";
        else if (url_lowercase.endsWith(".css"))
            suff = "text/css";
        else suff = MimeUtil.getMimeType(url_lowercase);
        // utf-8 is declared for every type; the open stream is handed to the WebResourceResponse.
        try {
            return new WebResourceResponse(suff, "utf-8", appContext.getAssets().open(url_while_ask));
        } catch (Exception e) {
            e.printStackTrace();
            AppInfoListener.log(appContext, 4, String.valueOf(e));
        }
        return null;
    }

    /**
     * Both branches fill the same titles. Error code -100 leaves the description unchanged, and
     * the switch puts a Chinese label before the description for the listed WebViewClient codes.
     * The page is loaded with the failing URL as its base.
     */
    static void showErrorPage(iWeb web, WebView view, String failingUrl, String description, int errorCode) {
        String page;
        String retry = "window.location.replace('" + failingUrl.replace("'", "%27") + "')";
        if (errorCode == -100) {
            page = web.getErrorPageTemplate()
                    .replace("{Title}", "连接失败")
                    .replace("{Title2}", "访问失败")
                    .replace("{Retry}", retry);
        } else {
            switch (errorCode) {
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    description = "连接请求太多<br/>" + description;
                    break;
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                    description = "找不到资源文件<br/>" + description;
                    break;
                case WebViewClient.ERROR_FILE:
                    description = "连接文件失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_BAD_URL:
                    description = "URL错误<br/>" + description;
                    break;
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    description = "SSL握手失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_REDIRECT_LOOP:
                    description = "重定向循环<br/>" + description;
                    break;
                case WebViewClient.ERROR_TIMEOUT:
                    description = "连接超时<br/>" + description;
                    break;
                case WebViewClient.ERROR_CONNECT:
                    description = "连接失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    description = "代理身份验证失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_AUTHENTICATION:
                    description = "身份验证失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_HOST_LOOKUP:
                    description = "服务器或代理主机名访问失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_UNKNOWN:
                    description = "连接无响应<br/>" + description;
                    break;
                default:
                    break;
            }
            page = web.getErrorPageTemplate()
                    .replace("{Title}", "连接失败")
                    .replace("{Title2}", "访问失败")
                    .replace("{Retry}", retry);
        }
        // {Text} shows the description, the failing URL and StringUtil.getInfo(6), each on its own
        // line.
        String html = page.replace("{Text}",
                description + "<br/>" + failingUrl + "<br/><br/>" + StringUtil.getInfo(6));
        // Stopping the failed load first keeps it from replacing the error page that is loaded
        // next.
        view.stopLoading();
        web.LoadDataWithBaseURL(view, failingUrl, html);
    }

    /**
     * Only accepts names whose canonical parent is exactly the canonical DownDir, so "../x.apk" or
     * "sub/a.txt" returns without doing anything. An existing file brings up the redownload, open
     * or cancel dialog, and any other file is handed to startDownload.
     */
    static void checkDownloadFile(iWeb web, String url, String fileName) {
        File file = new File(web.DownDir + "/" + fileName);
        try {
            File parent = file.getCanonicalFile().getParentFile();
            // Canonical paths resolve ".." and symlinks before the comparison; if resolving
            // throws, the download is dropped.
            if (parent == null || !parent.equals(new File(web.DownDir).getCanonicalFile())) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        if (file.exists()) {
            //文件已存在时询问是否重新下载
            if (web.confirmDialog == null) {
                web.confirmDialog = new AlertDialog.Builder(web.getContext())
                        .setTitle("文件重复")
                        .setMessage("是否要重新下载文件：" + fileName)
                        .setPositiveButton("重新下载", new DeleteFileListener(web, file, url))
                        .setNegativeButton("取消", new DismissDialogListener(web))
                        .setNeutralButton("打开文件", new FileOpenListener(web, file))
                        .setOnCancelListener(new WebCancelListener(web))
                        .create();
                web.confirmDialog.show();
            }
        } else {
            web.startDownload(url, file);
        }
    }

    /**
     * Despite its name, tempfile is the final target under DownDir. When the limit is reached the
     * request is refused with a toast and not queued.
     */
    void startDownload(String url, File tempfile) {
        String tempfilename = tempfile.getName();
        if (iDownFile < iDownFileX) {
            if (showToast == true)
                Toast.makeText(getContext(), "开始下载：" + tempfilename, Toast.LENGTH_SHORT).show();
            new DownloadThread(this, url, tempfile, tempfilename).start();
        } else {
            if (showToast == true)
                Toast.makeText(getContext(), "当前下载任务太多了!\n下载失败：" + tempfilename, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns fixed HTML with the {Title}, {Title2}, {Text} and {Retry} placeholders. {Retry} sits
     * inside a double-quoted onclick attribute, so the retry script uses single quotes.
     */
    final String getErrorPageTemplate() {
        return "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "    <meta charset=\"UTF-8\" />\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />\n" +
                "    <title>{Title}</title>\n" +
                "    <style>\n" +
                "      body {\n" +
                "        margin: 0;\n" +
                "      }\n" +
                "      html,\n" +
                "      body {\n" +
                "        height: 100%;\n" +
                "      }\n" +
                "      .div1 {\n" +
                "        position: relative;\n" +
                "        padding-top: 50px;\n" +
                "        text-align: center;\n" +
                "      }\n" +
                "      .title1 {\n" +
                "        padding: 3px 0 10px;\n" +
                "        font-size: 20px;\n" +
                "        color: #666;\n" +
                "      }\n" +
                "      .text2 {\n" +
                "        padding: 3px 0 10px;\n" +
                "        font-size: 16px;\n" +
                "        color: #666;\n" +
                "      }\n" +
                "      .button1 {\n" +
                "        min-width: 120px;\n" +
                "        height: 40px;\n" +
                "        line-height: 40px;\n" +
                "        padding-left: 10px;\n" +
                "        padding-right: 10px;\n" +
                "        border: none;\n" +
                "        border-radius: 4px;\n" +
                "        color: #fff;\n" +
                "        font-size: 16px;\n" +
                "        background-color: #e6454a;\n" +
                "      }\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div class=\"div1\">\n" +
                "    <p class=\"title1\">{Title2}</p>\n" +
                "    <p class=\"text2\">{Text}</p>\n" +
                "    <button class=\"button1\" onclick=\"{Retry}\">重新加载</button>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>" ;
    }

    /**
     * userClass needs a constructor that takes an iWeb; if reflection fails, jsObject stays null
     * and only the IAPP bridge is registered.
     */
    public static iWeb getInstance(Activity context, String appName, String appDir, Class userClass) {
        iWeb web = new iWeb(context);
        web.appInfo = new AppInfo(context, appName, appDir);
        web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Object jsObject = null;
        if (userClass != null) {
            try {
                jsObject = userClass.getDeclaredConstructor(iWeb.class).newInstance(web);
            } catch (Exception ex ) {
                ex.printStackTrace();
            }
        }

        web.initWeb(true, true, jsObject, new WebCallbackStub());
        String baseUrl = appDir + "/bin/web/";
        web.loadUrl("file://" + baseUrl + "index.htm?v=" + new Date().getTime());
        return web;
    }

    /**
     * Takes the filename from a quoted filename="..." in Content-Disposition, or otherwise from
     * the URL path, then asks the user before downloading.
     */
    public void DownloadListener_onDownloadStart(
            String url
            , String userAgent
            , String contentDisposition
            , String mimeType
            , long downsize) {
        String mime = mimeType.toLowerCase();
        String downfile = contentDisposition == null ? null
                : MathUtil.substringBetween(contentDisposition, "filename=\"", "\"");
        if (downfile == null) {
            //解析不出文件名，就从url里解析
            if (url.contains("?")) {
                // This also strips the query from the URL passed to the dialog's download action,
                // but only when the header gave no filename.
                url = url.substring(0, url.indexOf('?'));
            }
            downfile = StringUtil.getFileName(url);
            String downfile_small = downfile.toLowerCase();
            if (mime.equals("application/vnd.android.package-archive") && !downfile_small.endsWith(".apk")) {
                downfile += ".apk";
            }
        }
        // Backslashes become slashes and File.getName keeps only the last segment, so a name like
        // "a\\b/c.txt" becomes "c.txt".
        downfile = new File(downfile.replace('\\', '/')).getName();


        //确认下载提示拦截
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(getContext())
                    .setTitle("是否下载文件")
                    .setMessage("确定要下载文件：" + downfile + "（" + StringUtil.formatSize(downsize) + "）")
                    .setPositiveButton("下载", new WebActionListener(this, url, downfile))
                    .setNegativeButton("取消", new WebDismissListener(this))
                    .setOnCancelListener(new WebDialogCancelListener(this))
                    .create();
            confirmDialog.show();
        }
    }

    /**
     * Picks the history URL: historyUrl unless it equals baseUrl, otherwise previousUrl unless it
     * also equals baseUrl, otherwise null. A null baseUrl always gives a null history URL.
     */
    public void LoadDataWithBaseURL(WebView webView, String baseUrl, String data) {
        String historyUrl = null;
        if (baseUrl != null) {
            if (!baseUrl.equals(this.historyUrl)) {
                historyUrl = this.historyUrl;
            } else if (!baseUrl.equals(previousUrl)) {
                historyUrl = previousUrl;
            }
        }
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", historyUrl);
    }

    /**
     * With a null base, WebView uses about:blank as the page's base URL.
     */
    public void LoadDataWithBaseURL(String data) {
        LoadDataWithBaseURL(this, null, data);
    }

    public void OpenFile(File file) {
        openFile(getContext(), file);
    }

    /** Opens the file with its app; an .apk starts the installer. */
    public static void openFile(Context c, File file) {
        // Does nothing for a missing file; any exception, such as no app for the type, is
        // swallowed.
        if (file.exists()) {
            if (file.getName().toLowerCase().endsWith(".apk")) {
                FileUtil.installApk(c, file.getPath());
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    IntentUtil.setFileData(c, intent, file, MimeUtil.getMimeType(file));
                    c.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Lowercasing is only used to test the scheme; the original URL is loaded. Web and file URLs
     * stay in this view and set isFinished. Other schemes go to an external activity. Always
     * returns true, so WebView never loads the URL itself.
     */
    public boolean UrlLoading(WebView v, String url, boolean b) {
        String mUrl = url.toLowerCase();
        if (StringUtil.isWebUrl(mUrl) || mUrl.startsWith("file:")) {
            isFinished = true;
            v.loadUrl(url);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, UriBuilder.toUri(getContext(), url));
                getContext().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns true if there was history to go back into. If the page still shows the URL recorded
     * at the previous back press, it jumps three entries back and resets the record; otherwise it
     * records the URL and steps back once.
     */
    public boolean _Back() {
        if (canGoBack()) {
            String url = getUrl();
            if (url != null && url.equals(lastBackUrl)) {
                lastBackUrl = null;
                goBackOrForward(-3);
            } else {
                lastBackUrl = url;
                goBack();
            }
            return true;
        }
        return false;
    }

    /**
     * parseResult turns the result into Uri values; a cancelled chooser yields null, so the page
     * still gets an answer. The field is cleared even when the call throws.
     */
    public void _onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == fileChooserRequestCode) {
            try {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            filePathCallback = null;
        }
    }

    /**
     * The view is detached from its parent before destroy, and JavaScript is turned off before the
     * page state is cleared. Any Throwable from destroy is ignored.
     */
    public void _onDestroy() {
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        clearAnimation();
        clearView();
        removeAllViews();
        try {
            destroy();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The key code is not checked, so callers should only pass back-key events. Leaving full
     * screen comes first, repeats are ignored so holding the key does not pop many pages, and with
     * no history the activity is finished.
     */
    public void _onKeyDown(Activity context, KeyEvent keyEvent) {
        if (fullscreenContainer != null) {
            onHideCustomViewX();
            return;
        }
        if (keyEvent.getRepeatCount() != 0)
            return;
        if (canGoBack()) {
            String url = getUrl();
            if (url != null && url.equals(lastBackUrl)) {
                lastBackUrl = null;
                goBackOrForward(-3);
            } else {
                lastBackUrl = url;
                goBack();
            }
        } else {
            context.finish();
        }
    }

    /**
     * Same steps as _onKeyDown, but returns a result instead of finishing: true after leaving full
     * screen or when there is no history, false after a repeat or a step back.
     */
    public boolean _onKeyDown_web3(Activity context, KeyEvent keyEvent) {
        if (fullscreenContainer != null) {
            onHideCustomViewX();
            return true;
        }
        if (keyEvent.getRepeatCount() != 0)
            return false;
        if (canGoBack()) {
            String url = getUrl();
            if (url != null && url.equals(lastBackUrl)) {
                lastBackUrl = null;
                goBackOrForward(-3);
            } else {
                lastBackUrl = url;
                goBack();
            }
        } else return true;
        return false;
    }

    /**
     * Turns JavaScript back on after _onStop turned it off.
     */
    public void _onResume() {
        getSettings().setJavaScriptEnabled(true);
        SourceViewMark = 0;
    }

    public void _onStop() {
        getSettings().setJavaScriptEnabled(false);
    }

    private WebCallback callback = null;

    /**
     * Below Android 10 (API level Q) the bundled page is loaded from the I@!_ asset folder,
     * otherwise from the asset root.
     */
    public void app() {
        String path;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            path = "file:///android_asset/I@!_/index.htm";
        } else {
            path = "file:///android_asset/index.htm";
        }
        loadUrl(path);
    }

    public int getNewWindowMode() {
        return newWindowMode;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void goUrl(String url) {
        try {
            Context context = getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (url.toLowerCase().startsWith("file://")) {
                IntentUtil.setFileData(context, intent, new File(Uri.parse(url).getPath()), "text/html");
            } else {
                intent.setData(UriBuilder.toUri(context, url));
            }
            context.startActivity(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without a bridge it tries to build i7.UApp by reflection; if that fails, IAPP_Java is not
     * registered. Caching and debug are always enabled here.
     */
    public void initWeb(Object jsBridge) {
        if (jsBridge == null) {
            try {
                jsBridge = Class.forName("i7.UApp")
                        .getDeclaredConstructor(iWeb.class)
                        .newInstance(this);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
        initWeb(true, true, jsBridge, new WebRefHolder(this));
    }

    /**
     * appContext must be set before the download and cache paths are built from it. A new app
     * bridge is created and registered as IAPP on each call. The callback is shared by the page
     * client and the chrome client installed at the end.
     */
    public void initWeb(boolean enableCache, boolean enableDebug, Object jsObject, WebCallback callback) {
        this.callback = callback;
        logEnabled = enableDebug;

        appContext = getContext();

        TempDownDir = StorageUtils.getRootPath(appContext) + "/i/app/TempDefaultDownFile";
        DownDir = StorageUtils.getRootPath(appContext) + "/i/app/DefaultDownFile";

        cacheDir = appContext.getFilesDir().getAbsolutePath() + "/V7WebCache/";
        WebSettings ws = getSettings();
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        app = new app(this);
        addJavascriptInterface(app, "IAPP");
        if (jsObject != null) {
            addJavascriptInterface(jsObject, "IAPP_Java");
        }
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setAllowContentAccess(true);
        ws.setDomStorageEnabled(true);//启用本地存储
        ws.setDatabaseEnabled(true);
        ws.setDatabasePath(appContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        ws.setSaveFormData(true);
        if (enableCache) {
            // The app cache limit is 20971520 bytes (20 × 1024 × 1024).
            ws.setAppCacheEnabled(true);
            ws.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
            ws.setAppCachePath(appContext.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
            ws.setAppCacheMaxSize(20971520L);
        } else {
            ws.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        }
        ws.setUseWideViewPort(false);
        ws.setLoadWithOverviewMode(true);

        // These let pages loaded from file URLs reach other file and network URLs.
        ws.setAllowUniversalAccessFromFileURLs(true);
        ws.setAllowFileAccessFromFileURLs(true);

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        setWebViewClient(new PageClient(this, callback));
        setWebChromeClient(new ChromeClient(this, callback, enableDebug));
        setDownloadListener(this::DownloadListener_onDownloadStart);
    }

    /**
     * Runs the script through loadUrl inside a javascript:{ } block with no return value;
     * js("a=1") loads "javascript:{ a=1 }".
     */
    public void js(String s1) {
        String url = "javascript:{ " + s1 + " }";
        loadUrl(url);
    }

    /**
     * evaluateJavascript gives the result to the callback as a JSON string.
     */
    public void js(String str, ValueCallback valueCallback) {
        evaluateJavascript(str, valueCallback);
    }

    // 网页全屏相关

    public FrameLayout fullscreenContainer;
    /**
     * Kept so onHideCustomViewX can tell WebView that the full-screen view has closed.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * System UI flags saved by onShowCustomViewX and restored when full screen ends.
     */
    public int originalSystemUiVisibility = 0;

    /**
     * Does nothing when not in full screen. It removes the container from the window, restores the
     * saved flags, and only then notifies WebView through the callback.
     */
    public void onHideCustomViewX() {
        if (fullscreenContainer == null) return;
        Context context = fullscreenContainer.getContext();
        ((ViewGroup) fullscreenContainer.getParent()).removeView(fullscreenContainer);
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(originalSystemUiVisibility);
        }
        fullscreenContainer.removeAllViews();
        fullscreenContainer = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
    }

    /**
     * If a container already exists, the new request is rejected through its own callback and the
     * current one is closed. Otherwise a black full-window container is added over the activity's
     * content, immersive flags are applied, and the video view is placed inside it.
     */
    public void onShowCustomViewX(Activity context, View view, WebChromeClient.CustomViewCallback callback) {
        if (fullscreenContainer != null) {
            callback.onCustomViewHidden();
            onHideCustomViewX();
            return;
        }
        fullscreenContainer = new FrameLayout(context);
        fullscreenContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        Window window = context.getWindow();
        originalSystemUiVisibility = window.getDecorView().getSystemUiVisibility();
        window.addContentView(fullscreenContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int options = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        options |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        options |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        options |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        options |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        options |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(options);
        fullscreenContainer.addView(view);
        customViewCallback = callback;
    }

    /**
     * Read by LoadDataWithBaseURL as the first history candidate; null means none.
     */
    String historyUrl = null;

    /**
     * Second history candidate, used when historyUrl equals the base URL.
     */
    String previousUrl = null;

    /** 上一次后退时的URL */
    private String lastBackUrl = null;

    /**
     * One slot shared by the download and duplicate-file prompts; while it is set, new prompts are
     * dropped. DialogDismiss sets it back to null.
     */
    AlertDialog confirmDialog = null;

    void DialogDismiss() {
        confirmDialog = null;
    }

    void HideLoading() {
        loadingFlag = false;
    }

    public void setNewWindowMode(int mode) {
        this.newWindowMode = mode;
    }

    /**
     * WebSettings uses the system default user agent when the string is null or empty.
     */
    public void setUserAgent(String ua) {
        this.userAgent = ua;
        this.getSettings().setUserAgentString(this.userAgent);
    }
}
