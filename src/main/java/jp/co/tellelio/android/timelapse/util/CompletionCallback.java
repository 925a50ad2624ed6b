/*
 * Callback that AppInfo.deleteDirectoryFiles invokes once its deletion ends.
 */
package jp.co.tellelio.android.timelapse.util;

/**
 * Told when a background file operation has finished; it may be called on a worker thread.
 */
public interface CompletionCallback {
	void onComplete();
}
