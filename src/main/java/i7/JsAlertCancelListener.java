/*
 * Cancel listener for an alert dialog; it confirms the result, since an alert has no other outcome
 * and the script must resume.
 */
package i7;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertCancelListener implements DialogInterface.OnCancelListener {
    final ChromeClient chrome;
    final JsResult result;

    JsAlertCancelListener(ChromeClient chrome, JsResult result) {
        this.chrome = chrome;
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        result.confirm();
    }
}
