/*
 * Holds the context, source uri, target extension and listener in package-visible fields that
 * DriveDownloadTask reads. start hands this object to a new task and runs it, so each call starts
 * a separate download.
 */
package jp.co.tellelio.android.timelapse.util;

import android.content.Context;
import android.net.Uri;

/**
 * Copies a file that a document provider (Google Drive) holds into the cache directory, with
 * progress shown on the context, an Activity; the listener then gets the local file.
 */
public final class DriveDownloader {

	final Context context;
	final Uri uri;
	/** The local file's extension, without the dot. */
	final String extension;
	final FileReadyListener listener;

	public DriveDownloader(Context context, Uri uri, String extension, FileReadyListener listener) {
		this.context = context;
		this.uri = uri;
		this.extension = extension;
		this.listener = listener;
	}

	public void start() {
		new DriveDownloadTask(this).execute();
	}
}
