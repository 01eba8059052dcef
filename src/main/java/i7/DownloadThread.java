package i7;

import android.app.Activity;
import android.content.Context;

import java.io.File;

final class DownloadThread extends Thread {
	final iWeb web;
	final String url;
	final File targetFile;
	final String displayName;

	DownloadThread(iWeb i, String str, File file, String str2) {
		this.web = i;
		this.url = str;
		this.targetFile = file;
		this.displayName = str2;
	}

	@Override
	public final void run() {
		// iDownFile counts active downloads; it rises on start and falls when the thread ends.
		final iWeb _this = this.web;
		synchronized (_this) { _this.iDownFile++; }
		// A negative result means failure; zero or above counts as success in the toast.
		final int d = _this.downloadFile(this.url, this.targetFile.getPath());
		if (_this.showToast) {
			final Context ctx = _this.getContext();
			// The toast is posted only when the context is an Activity, since it must run on the
			// UI thread.
			if (ctx instanceof Activity) {
				((Activity) ctx).runOnUiThread(new DownloadResultToast(this, d));
			}
		}
		// The file is opened only when the download succeeded.
		if (_this.openAfterDownload && d >= 0) {
			_this.OpenFile(this.targetFile);
		}
		synchronized (_this) { _this.iDownFile--; }
	}
}
