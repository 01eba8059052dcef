/*
 * OK-button listener for an alert dialog; it confirms the JsResult so the blocked window.alert
 * call returns.
 */
package i7;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener implements DialogInterface.OnClickListener {
    final ChromeClient chrome;
    final JsResult result;

    JsAlertOkListener(ChromeClient chrome, JsResult result) {
        this.chrome = chrome;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
