/*
 * Downloads one URL into a file on a background thread. run raises iWeb.iDownFile under a lock on
 * the iWeb and calls downloadFile with the file path. It posts a result toast if showToast is set,
 * and optionally opens the file. It then lowers the counter.
 */
package i7;

import android.app.Activity;
import android.content.Context;

import java.io.File;

final class DownloadThread extends Thread {
	final iWeb web;
	final String url;
	final File targetFile;
	final String displayName;

	DownloadThread(iWeb web, String url, File file, String displayName) {
		this.web = web;
		this.url = url;
		this.targetFile = file;
		this.displayName = displayName;
	}

	@Override
	public final void run() {
		synchronized (web) { web.iDownFile++; }
		final int d = web.downloadFile(this.url, this.targetFile.getPath());
		if (web.showToast) {
			final Context ctx = web.getContext();
			// runOnUiThread needs an Activity, so with any other context no toast appears.
			if (ctx instanceof Activity) {
				((Activity) ctx).runOnUiThread(new DownloadResultToast(this, d));
			}
		}
		// The file is opened only when the download succeeded.
		if (web.openAfterDownload && d >= 0) {
			web.OpenFile(this.targetFile);
		}
		synchronized (web) { web.iDownFile--; }
	}
}
