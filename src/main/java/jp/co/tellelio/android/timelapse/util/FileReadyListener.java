/*
 * Callback that DriveDownloadTask calls on the UI thread with the downloaded file.
 */
package jp.co.tellelio.android.timelapse.util;

import java.io.File;

public interface FileReadyListener {
	public void onFileReady(File file);
}
