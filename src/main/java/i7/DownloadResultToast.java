/*
 * Posted to the UI thread by DownloadThread to show a short toast. A result code of zero or more
 * reads as success, any negative code as failure.
 */
package i7;

import android.widget.Toast;

final class DownloadResultToast implements Runnable {
	final DownloadThread task;
	final int resultCode;

	DownloadResultToast(DownloadThread task, int resultCode) {
		this.task = task;
		this.resultCode = resultCode;
	}

	@Override
	public final void run() {
		final String message = this.resultCode >= 0
			? "下载成功：" + this.task.displayName
			: "下载失败：" + this.task.displayName;
		Toast.makeText(task.web.getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
