/*
 * Button listener that closes its dialog, runs iWeb's dialog cleanup and then opens the stored
 * file, in that order.
 */
package i7;

import android.content.DialogInterface;

final class FileOpenListener implements DialogInterface.OnClickListener {
    final iWeb web;
    final java.io.File file;

    FileOpenListener(iWeb web, java.io.File file) {
        this.web = web;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        web.DialogDismiss();
        web.OpenFile(file);
    }
}
