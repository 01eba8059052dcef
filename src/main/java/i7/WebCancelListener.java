/*
 * Cancel listener that runs iWeb's dialog cleanup when a dialog is dismissed by back key or
 * outside touch.
 */
package i7;

import android.content.DialogInterface;

final class WebCancelListener implements DialogInterface.OnCancelListener {
    final iWeb web;

    WebCancelListener(iWeb web) {
        this.web = web;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        web.DialogDismiss();
    }
}
