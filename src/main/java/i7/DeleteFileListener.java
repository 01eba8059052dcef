package i7;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dismisses the dialog before deleting, then reports the file name and file to iWeb.
 */
final class DeleteFileListener implements DialogInterface.OnClickListener {
	final iWeb web;
	final File file;
	final String fileName;

	DeleteFileListener(iWeb i, File file, String str) {
		this.web = i;
		this.file = file;
		this.fileName = str;
	}

	@Override
	public final void onClick(DialogInterface p1, int p2) {
		p1.dismiss();
		this.web.DialogDismiss();
		// The delete result is ignored, so the follow-up call runs whether or not it succeeded.
		this.file.delete();
		this.web.startDownload(this.fileName, this.file);
	}
}
