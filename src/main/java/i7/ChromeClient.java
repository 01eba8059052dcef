/*
 * Connects a WebView's browser-chrome events to the app. Console output goes to Logcat and
 * AppInfoListener. JavaScript alert, confirm and prompt calls become AlertDialogs whose button and
 * cancel listeners resolve the JsResult. Full-screen views are shown in a black overlay on the
 * host activity's window, and file inputs open a system content chooser. It shares state with the
 * iWeb it was built with (appContext, filePathCallback, fileChooserRequestCode) and, when the host
 * is an iActivityQ, with that activity's customView, customViewCallback and systemUiFlags.
 */
package i7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.util.AppInfoListener;

final class ChromeClient extends WebChromeClient {
    final iWeb web;
    final WebCallback bridge;
    /**
     * When true, every console message is logged; when false, only errors are.
     */
    final boolean verbose;

    ChromeClient(iWeb web, WebCallback bridge, boolean verbose) {
        this.web = web;
        this.bridge = bridge;
        this.verbose = verbose;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage cm) {
        if (verbose) {
            String cmsg = cm.message();
            ConsoleMessage.MessageLevel level = cm.messageLevel();
            if (ConsoleMessage.MessageLevel.LOG == level) {
                Log.v("ygs", "打印："+cmsg);
                AppInfoListener.log(web.appContext, Log.VERBOSE, cmsg);
            } else if (ConsoleMessage.MessageLevel.ERROR == level) {
                cmsg += ("("+cm.sourceId()+":"+cm.lineNumber()+")");
                Log.v("ygs", "错误："+cmsg);
                AppInfoListener.log(web.appContext, 4, cmsg);
            } else if (ConsoleMessage.MessageLevel.WARNING == level) {
                cmsg += ("("+cm.sourceId()+":"+cm.lineNumber()+")");
                Log.v("ygs", "警告："+cmsg);
                AppInfoListener.log(web.appContext, 3, cmsg);
            } else {
                AppInfoListener.log(web.appContext, 1, cmsg);
            }
        } else if (ConsoleMessage.MessageLevel.ERROR == cm.messageLevel()) {
            String cmsg = cm.message();
            String located = cmsg + ("("+cm.sourceId()+":"+cm.lineNumber()+")");
            Log.v("ygs", "错误："+located);
            AppInfoListener.log(web.appContext, 4, cmsg);
        }

        // Returning the superclass result leaves the WebView's own console handling as it is.
        return super.onConsoleMessage(cm);
    }

    @Override
    public final void onHideCustomView() {
        // An iActivityQ host leaves full screen itself; any other host falls back to iWeb.
        Context ctx = web.getContext();
        if (ctx instanceof iActivityQ) {
            ((iActivityQ) ctx).exitFullscreen();
        } else web.onHideCustomViewX();
    }

    @Override // JsResult是确定还是取消布尔结果的桥梁，用户确认后继续或停止javascript程序
    public final boolean onJsAlert(WebView wv, String url, String message, JsResult result) {
        // The OK button and cancelling the dialog both confirm, so the waiting script resumes
        // either way.
        new AlertDialog
                .Builder(wv.getContext())
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("好的", new JsAlertOkListener(this, result))
                .setOnCancelListener(new JsAlertCancelListener(this, result))
                .create()
                .show();

        // Returning true tells the WebView that the app shows its own dialog and resolves the
        // JsResult itself; until then the script stays blocked.
        return true;
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public final boolean onJsConfirm(WebView wv, String url, String message, JsResult result) {
        // Only OK confirms; the Cancel button and a back-key or outside-touch cancel both cancel,
        // so window.confirm returns false unless OK is tapped.
        new AlertDialog
                .Builder(wv.getContext())
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new JsConfirmYesListener(this, result))
                .setNegativeButton("取消", new JsConfirmNoListener(this, result))
                .setOnCancelListener(new JsConfirmCancelListener(this, result))
                .create()
                .show();

        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView webview, String url, String message, String value, JsPromptResult result) {
        // The field starts with the page's default value, and the Yes listener reads it only when
        // tapped, so the user's edits are what gets returned.
        EditText et = new EditText(webview.getContext());
        et.setText(value);

        new AlertDialog
                .Builder(webview.getContext())
                .setTitle(message)
                .setView(et)
                .setPositiveButton("确定", new JsPromptYesListener(this, result, et))
                .setNegativeButton("取消", new JsPromptNoListener(this, result))
                .setOnCancelListener(new JsPromptCancelListener(this, result))
                .create()
                .show();

        return true;
    }

    @Override
    public final void onProgressChanged(WebView wv, int progress) {
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        Context ctx = web.getContext();
        if (ctx instanceof iActivityQ) {
            iActivityQ qa = (iActivityQ) ctx;

            // A second show request while an overlay is up is refused: its callback is told the
            // view is hidden and full screen is left.
            if (qa.customView != null) {
                callback.onCustomViewHidden();
                qa.exitFullscreen();
                return;
            }
            qa.customView = new android.widget.FrameLayout(qa);
            qa.customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            qa.customView.setBackgroundColor(Color.BLACK);
            android.view.Window window = qa.getWindow();

            // The current system UI flags are saved here, before they are overwritten below.
            qa.systemUiFlags = window.getDecorView().getSystemUiVisibility();
            window.addContentView(qa.customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Sticky immersive mode hides the status and navigation bars, and a swipe shows them
            // only briefly.
            window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            qa.customView.addView(view);

            // The callback is kept on the activity for use when full screen is left.
            qa.customViewCallback = callback;
        } else if (ctx instanceof Activity) {
            web.onShowCustomViewX((Activity) ctx, view, callback);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView wv, ValueCallback<Uri[]> chooser, WebChromeClient.FileChooserParams parm) {
        // Only one chooser may be pending; while filePathCallback is set, returning false reports
        // the request as not handled.
        if (web.filePathCallback != null) return false;

        Context ctx = web.getContext();
        // startActivityForResult needs an Activity, so other contexts are declined before the
        // callback is stored.
        if (!(ctx instanceof Activity)) return false;

        // FileChooserParams are never consulted, so every type is offered whatever the input
        // accepts.
        web.filePathCallback = chooser;

        Intent folder = new Intent(Intent.ACTION_GET_CONTENT);
        folder.addCategory(Intent.CATEGORY_OPENABLE);
        folder.setType("*/*");

        ((Activity) ctx).startActivityForResult(
                Intent.createChooser(folder, "文件选择器"), web.fileChooserRequestCode
        );

        return true;
    }
}
