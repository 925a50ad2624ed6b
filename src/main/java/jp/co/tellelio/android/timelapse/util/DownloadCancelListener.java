/*
 * Dialog button handler that cancels the given download task, passing true so its background work
 * may be interrupted.
 */
package jp.co.tellelio.android.timelapse.util;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
	final DriveDownloadTask task;
	DownloadCancelListener(DriveDownloadTask task) {
		this.task = task;
	}
	@Override public void onClick(DialogInterface dialog, int which) {
		task.cancel(true);
	}
}
