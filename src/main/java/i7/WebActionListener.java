package i7;

import android.content.DialogInterface;

final class WebActionListener implements DialogInterface.OnClickListener {
    final iWeb web;
    final String url;
    final String message;

    WebActionListener(iWeb web, String url, String message) {
        this.web = web;
        this.url = url;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        di.dismiss();
        web.DialogDismiss();
        iWeb.checkDownloadFile(web, url, message);
    }
}
