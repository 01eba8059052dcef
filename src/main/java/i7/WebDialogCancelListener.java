/*
 * Cancel listener that runs iWeb's dialog cleanup when its dialog is cancelled instead of closed
 * by a button.
 */
package i7;

import android.content.DialogInterface;

final class WebDialogCancelListener implements DialogInterface.OnCancelListener {
    final iWeb web;

    WebDialogCancelListener(iWeb web) {
        this.web = web;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        web.DialogDismiss();
    }
}
