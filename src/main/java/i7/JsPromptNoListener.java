/*
 * Cancel-button listener for a prompt dialog; it cancels the JsPromptResult, so window.prompt
 * returns null to the page.
 */
package i7;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptNoListener implements DialogInterface.OnClickListener {
    final ChromeClient chrome;
    final JsPromptResult result;

    JsPromptNoListener(ChromeClient chrome, JsPromptResult result) {
        this.chrome = chrome;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
