/*
 * Button listener that closes its dialog, runs iWeb's dialog cleanup, and then starts iWeb's
 * download check for the stored URL and file name.
 */
package i7;

import android.content.DialogInterface;

final class WebActionListener implements DialogInterface.OnClickListener {
    final iWeb web;
    final String url;
    final String fileName;

    WebActionListener(iWeb web, String url, String fileName) {
        this.web = web;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        di.dismiss();
        web.DialogDismiss();
        iWeb.checkDownloadFile(web, url, fileName);
    }
}
