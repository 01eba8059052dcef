package i7;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dismisses the dialog before deleting the file, then downloads it again from its URL.
 */
final class DeleteFileListener implements DialogInterface.OnClickListener {
	final iWeb web;
	final File file;
	final String url;

	DeleteFileListener(iWeb web, File file, String url) {
		this.web = web;
		this.file = file;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface p1, int p2) {
		p1.dismiss();
		this.web.DialogDismiss();
		// The delete result is ignored, so the follow-up call runs whether or not it succeeded.
		this.file.delete();
		this.web.startDownload(this.url, this.file);
	}
}
