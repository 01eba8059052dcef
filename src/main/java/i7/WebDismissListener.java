/*
 * Button listener that closes its dialog and runs iWeb's dialog cleanup, with no further action.
 */
package i7;

import android.content.DialogInterface;

final class WebDismissListener implements DialogInterface.OnClickListener {
    final iWeb web;

    WebDismissListener(iWeb web) {
        this.web = web;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        di.dismiss();
        web.DialogDismiss();
    }
}
