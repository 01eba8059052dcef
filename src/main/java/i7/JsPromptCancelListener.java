/*
 * Cancel listener for a prompt dialog; a back-key or outside-touch cancel cancels the result, so
 * window.prompt returns null.
 */
package i7;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnCancelListener {
    final ChromeClient chrome;
    final JsPromptResult result;

    JsPromptCancelListener(ChromeClient chrome, JsPromptResult result) {
        this.chrome = chrome;
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
