/*
 * Cancel listener for a confirm dialog; a back-key or outside-touch cancel counts as a no, so
 * window.confirm returns false.
 */
package i7;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnCancelListener {
    final ChromeClient chrome;
    final JsResult result;

    JsConfirmCancelListener(ChromeClient chrome, JsResult result) {
        this.chrome = chrome;
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
