/*
 * Handles page-level WebView events for an iWeb. It records the last finished URLs in historyUrl
 * and previousUrl, retries unknown load errors a limited number of times before showing iWeb's
 * error page, and hands SSL errors to TextOps. It also serves two kinds of request from local
 * sources and passes every navigation decision to iWeb.UrlLoading.
 */
package i7;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.util.AppInfoListener;
import app.util.TextOps;

final class PageClient extends android.webkit.WebViewClient {
    final iWeb web;
    final i7.WebCallback bridge;

    PageClient(iWeb web, i7.WebCallback bridge) {
        this.web = web;
        this.bridge = bridge;
    }

    @Override
    public final void onPageFinished(WebView wv, String url) {
        super.onPageFinished(wv, url);
        // History moves only when isFinished is set and the URL is new. Example: history A,
        // previous null, finish B gives previous A, history B; then finishing A leaves previous A,
        // since it equals the new URL.
        if (web.isFinished && !url.equals(web.historyUrl)) {
            if (web.previousUrl == null || (!web.previousUrl.equals(web.historyUrl) && !web.previousUrl.equals(url))) {
                web.previousUrl = web.historyUrl;
            }
            web.historyUrl = url; // 记录URL历史
        }
        // The flag is cleared on every finish, so the next finish records history only if
        // isFinished is set again first.
        web.isFinished = false;
    }

    @Override
    public final void onPageStarted(WebView wv, String url, Bitmap fav) {
        super.onPageStarted(wv, url, fav);
    }

    @Override
    public final void onReceivedError(WebView wv, int code, String desc, String url) {
        web.isFinished = false;
        // Unknown errors are retried up to defaultMode times, counted in retryCount.
        // location.replace swaps out the failed history entry instead of adding one. Backslashes
        // are escaped first so later escapes are not doubled: a'b%20 becomes a\'b%2520.
        if (code == ERROR_UNKNOWN && web.retryCount < web.defaultMode) {
            web.retryCount++;
            wv.stopLoading();
            // quoted into a JS string literal; the script of a javascript: URL is percent-decoded
            wv.loadUrl("javascript:window.location.replace('"+url.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25")+"')");
        } else {
            // Any other error, or a retry limit already reached, hides the loading indicator and
            // shows iWeb's error page.
            web.HideLoading();
            iWeb.showErrorPage(web, wv, url, desc, code);
        }
    }

    @Override
    public final void onReceivedSslError(WebView wv, SslErrorHandler handler, SslError error) {
        TextOps.showSslError(wv.getContext(), handler, error.getUrl());
    }

    @Override
    public final android.webkit.WebResourceResponse shouldInterceptRequest(WebView wv, android.webkit.WebResourceRequest request) {
        String URL = request.getUrl().getPath();
        // The marker prefix is exactly 20 characters, so "/android_asset/I@!_/css/a.css" asks
        // loadAsset for "css/a.css".
        if (URL.startsWith("/android_asset/I@!_/")) {
            return web.loadAsset(URL.substring(20));
        } else if (URL.endsWith(".js") && URL.contains("/bin/web/") && !URL.contains("/bin/web/lib/")) {
            try {
                // The path is resolved and checked again, so a request whose ".." or links resolve
                // outside /bin/web/, or into /bin/web/lib/, is not served here.
                java.io.File file = new java.io.File(URL).getCanonicalFile();
                String path = file.getPath();
                if (path.endsWith(".js") && path.contains("/bin/web/") && !path.contains("/bin/web/lib/")) {
                    return new android.webkit.WebResourceResponse("text/javascript",
                            "utf-8", new java.io.FileInputStream(file));
                }
            } catch (Exception er) {
                // A failure such as a missing file is logged, and the request falls through to
                // normal loading.
                er.printStackTrace();
                AppInfoListener.log(web.appContext, 4, String.valueOf(er));
            }
        }
        return super.shouldInterceptRequest(wv, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
        // Both overloads delegate to UrlLoading with false, so old and new WebView versions follow
        // the same navigation rules.
        return web.UrlLoading(view, request.getUrl().toString(), false);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView wv, String URL) {
        return web.UrlLoading(wv, URL, false);
    }
}
