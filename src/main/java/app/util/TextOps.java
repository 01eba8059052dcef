/*
 * Performs the bridge's HTTP work: plain fetches, file downloads and multipart uploads, plus a
 * dialog that lets the user proceed past or cancel a page's SSL error. Every request goes through
 * open, which resolves the URL, applies HttpUtil's trust settings to HTTPS and adds a cookie. send
 * turns the request into a POST only when there is a body. reply opens the body and stores any
 * Set-Cookie values as the shared cookie that later requests send. The cookie method reads or
 * changes that shared state.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.SslErrorHandler;

import androidx.appcompat.app.AlertDialog;

import i7.AppInfo;
import i7.iActivityP;
import i7.iActivityQ;
import i7.iWeb;
import i7.util.HttpUtil;
import i7.util.MimeUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The IAPP bridge's HTTP calls, with the one cookie that every request sends, and the SSL prompt.
 */
public final class TextOps {
    /**
     * Volatile so that a value stored by reply on one thread is seen by open on another; it holds
     * name=value pairs joined by "; ".
     */
    private static volatile String cookie = null;

    /**
     * The cancel listener covers the back button and a tap outside, so closing the dialog without
     * a button still cancels the load instead of leaving the handler unanswered.
     */
    public static void showSslError(Context ctx, final SslErrorHandler handler, String url) {
        new AlertDialog.Builder(ctx)
                .setTitle("证书错误")
                .setMessage("网站的安全证书不受信任：\n" + url + "\n是否继续访问？")
                .setPositiveButton("继续", (dialog, which) -> handler.proceed())
                .setNegativeButton("取消", (dialog, which) -> handler.cancel())
                .setOnCancelListener(dialog -> handler.cancel())
                .create()
                .show();
    }

    /** "cookie" returns the kept cookie, "del cookie" clears it, any other argument becomes it. */
    public static synchronized String cookie(String arg) {
        // Checked before the assignment, so the literal "cookie" reads and never sets; a null
        // argument stores null, the same as "del cookie".
        if ("cookie".equals(arg)) return cookie;
        cookie = "del cookie".equals(arg) ? null : arg;
        return cookie;
    }

    public static String fetch(String url, String data, String charset) {
        return fetchWithOption(url, data, charset, null);
    }

    /** GETs the url, or POSTs data when it is not null; the reply in charset, null when it fails. */
    public static String fetchWithOption(String url, String data, String charset, String referer) {
        try {
            HttpURLConnection conn = open(url, null, null, referer);
            // A null data leaves the connection a GET; data is encoded in the same charset later
            // used to decode the reply, and that charset is UTF-8 when null.
            send(conn, data == null ? null : data.getBytes(charsetName(charset)), null);
            return read(conn, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int download(String url, String path, boolean overwrite) {
        return downloadWithOptions(url, path, overwrite, null, null, null, false, null);
    }

    /** Saves the reply's body to path; the number of bytes, -1 when it fails. */
    public static int downloadWithOptions(String url, String path, boolean overwrite, String cookie,
                                          String userAgent, String referer, boolean debug, String postData) {
        File file = new File(path);
        // An existing file without overwrite sends no request and returns 0, the same count as an
        // empty reply.
        if (file.exists() && !overwrite) return 0;
        try {
            // A non-null cookie here is sent instead of the kept one, but the reply's Set-Cookie
            // still replaces the kept one.
            HttpURLConnection conn = open(url, cookie, userAgent, referer);
            send(conn, postData == null ? null : postData.getBytes(StandardCharsets.UTF_8), null);
            if (debug) {
                // log ignores its Context, so null is passed; getResponseCode completes the
                // exchange here, before reply reads the body.
                AppInfoListener.log(null, 2, (postData == null ? "GET " : "POST ") + url + " -> " + conn.getResponseCode());
            }
            FileUtil.prepare(path, false);
            // reply runs before the FileOutputStream opens, so a failed getInputStream leaves an
            // existing file untouched; a failure while piping returns -1 after the file was
            // opened.
            try (InputStream in = reply(conn); OutputStream out = new FileOutputStream(file)) {
                return (int) FileUtil.pipe(in, out);
            }
        } catch (Exception e) {
            if (debug) AppInfoListener.log(null, 4, url + ": " + e);
            return -1;
        }
    }

    public static String upload(AppInfo info, String url, String fields, String charset, String listener)
            throws Exception {
        return uploadWithOption(info, url, fields, charset, listener, null);
    }

    /**
     * POSTs the fields ("name=value&...") as multipart/form-data, a value that names an existing
     * file as that file; with isGet "true", sends them as a GET query instead. The reply also goes
     * to the page function listener when one is named.
     */
    public static String uploadWithOption(AppInfo info, String url, String fields, String charset,
                                          String listener, String isGet) throws Exception {
        String reply;
        // Only the exact string "true" selects GET. The fields are appended unencoded, after &
        // when the url already has a query, so "a.php?x=1" with "y=2" becomes "a.php?x=1&y=2".
        if ("true".equals(isGet)) {
            reply = read(open(fields == null ? url : url + (url.contains("?") ? "&" : "?") + fields,
                    null, null, null), charset);
        } else {
            String encoding = charsetName(charset);
            // The nanoTime suffix makes the boundary differ between calls; it is not checked
            // against the content.
            String boundary = "----boundary" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // A null fields string sends a body holding only the closing boundary; empty pieces,
            // such as the middle one of "a=1&&b=2", are skipped.
            for (String field : fields == null ? new String[0] : fields.split("&")) {
                if (field.isEmpty()) continue;
                int eq = field.indexOf('=');
                // A piece without = becomes a field of that name with an empty value, and an empty
                // value is never sent as a file.
                String name = eq < 0 ? field : field.substring(0, eq);
                String value = eq < 0 ? "" : field.substring(eq + 1);
                // Every value is tried as a path under the bridge's path rule, so a text value
                // that happens to name an existing file is sent as that file.
                File file = new File(ValueStore.resolvePath(info, value));
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
                if (!value.isEmpty() && file.isFile()) {
                    // A file part carries its name and a type from its extension, then its raw
                    // bytes; only headers and text values go through the charset.
                    body.write((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + MimeUtil.getMimeType(file) + "\r\n\r\n").getBytes(encoding));
                    try (InputStream in = new FileInputStream(file)) {
                        FileUtil.pipe(in, body);
                    }
                } else {
                    body.write((head + "\r\n\r\n" + value).getBytes(encoding));
                }
                // Each part ends with CRLF before the next boundary line; the closing boundary
                // adds -- after it.
                body.write("\r\n".getBytes(encoding));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(encoding));
            HttpURLConnection conn = open(url, null, null, null);
            send(conn, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
            reply = read(conn, charset);
        }
        // Reached in both the GET and the POST path only after the reply is read; a failed request
        // throws first, so the page is not called.
        if (listener != null && !listener.isEmpty()) callPage(info, listener, reply);
        return reply;
    }

    /** Calls the page function with the reply, on the UI thread, in the web view of the activity. */
    private static void callPage(AppInfo info, String function, String reply) {
        Activity activity = info.activity;
        // Only these two activity kinds hold a web view; any other activity, or none, makes web
        // null and skips the call.
        final iWeb web = activity instanceof iActivityQ ? ((iActivityQ) activity).webView
                : activity instanceof iActivityP ? ((iActivityP) activity).iwv : null;
        if (web == null) return;
        // JSONObject.quote turns the reply into a quoted, escaped string literal, so a reply of
        // say "hi" runs as f("say \"hi\"").
        final String script = function + "(" + JSONObject.quote(reply) + ")";
        // runOnUiThread runs the script at once when already on the UI thread, and otherwise
        // queues it there.
        activity.runOnUiThread(() -> web.js(script));
    }

    private static String charsetName(String charset) {
        // Encoding and decoding both fall back to UTF-8 when no charset is given.
        return charset == null ? "UTF-8" : charset;
    }

    /** A connection that sends the given cookie, else the kept one, and the other headers given. */
    private static HttpURLConnection open(String url, String cookie, String userAgent, String referer)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.resolveUrl(url)).openConnection();
        if (conn instanceof HttpsURLConnection) {
            // HTTPS connections get HttpUtil's trust settings before any request is made.
            HttpUtil.trustConnection((HttpsURLConnection) conn);
        }
        // The per-call cookie takes precedence over the kept one; when both are null, no Cookie
        // header is sent.
        String sent = cookie != null ? cookie : TextOps.cookie;
        if (sent != null) conn.setRequestProperty("Cookie", sent);
        if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
        if (referer != null) conn.setRequestProperty("Referer", referer);
        return conn;
    }

    /** POSTs the body, when there is one. */
    private static void send(HttpURLConnection conn, byte[] body, String type) throws IOException {
        if (body == null) return;
        // The method and doOutput must be set before getOutputStream, which opens the connection.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        if (type != null) conn.setRequestProperty("Content-Type", type);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
    }

    /** The reply's body; its Set-Cookie replaces the kept cookie. */
    private static InputStream reply(HttpURLConnection conn) throws IOException {
        // getInputStream comes first because it completes the exchange, so the headers read below
        // are the reply's; on an error status it throws before any cookie is taken.
        InputStream in = conn.getInputStream();
        List<String> cookies = new ArrayList<>();
        // equalsIgnoreCase matches any casing of the name and is false for the null key of the
        // status line.
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                // Only the part before the first ; is kept, so "sid=42; Path=/; HttpOnly"
                // contributes "sid=42".
                for (String value : header.getValue()) cookies.add(value.split(";", 2)[0].trim());
            }
        }
        // A reply without Set-Cookie leaves the kept cookie as it was; otherwise its cookies
        // replace the old set rather than merging with it.
        if (!cookies.isEmpty()) TextOps.cookie = String.join("; ", cookies);
        return in;
    }

    private static String read(HttpURLConnection conn, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = reply(conn)) {
            FileUtil.pipe(in, out);
        }
        return out.toString(charsetName(charset));
    }
}
