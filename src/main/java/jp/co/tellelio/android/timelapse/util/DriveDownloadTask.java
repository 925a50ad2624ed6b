/*
 * Copies the content at the owner's uri into a temporary file in the app cache, keeping the
 * owner's extension. A spinner dialog shows the bytes read so far. The task reads context, uri,
 * extension and listener from its DriveDownloader owner. On success the file goes to the owner's
 * listener on the UI thread, and on failure a toast is shown. Cancelling through the dialog button
 * stops the copy loop, deletes the partial file and closes the dialog.
 */
package jp.co.tellelio.android.timelapse.util;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.tellelio.android.timelapse.pro.R;

final class DriveDownloadTask extends AsyncTask<Object, Integer, File> implements DialogInterface.OnCancelListener {
	final DriveDownloader owner;
	private ProgressDialog progressDialog;

	// DriveDownloaderから生成するためのコンストラクタ
	DriveDownloadTask(DriveDownloader owner) {
		this.owner = owner;
	}

	@Override public void onCancel(DialogInterface dialog) {
		cancel(true);
	}

	@Override protected void onPreExecute() {
		this.progressDialog = new ProgressDialog(owner.context);
		this.progressDialog.setTitle(owner.context.getString(R.string.dialog_message_download_from_googldrive));
		this.progressDialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				owner.context.getString(R.string.common_cancel), new DownloadCancelListener(this));
		// The back key cannot dismiss the dialog, so the cancel button is the only way to stop the
		// download.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setOnCancelListener(this);
		this.progressDialog.setMessage(owner.context.getString(R.string.common_wait_please));
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.show();
	}

	@Override protected void onProgressUpdate(Integer... values) {
		// Picks units by size: 2,097,152 bytes shows as 2.0 MB, and 512,000 bytes as 500.0 KB.
		if (values[0] >= 1024 * 1024) {
			double mb = ((double) values[0]) / (1024.0 * 1024.0);
			this.progressDialog.setMessage(owner.context.getString(R.string.common_wait_readed_mb, mb));
		} else {
			double kb = ((double) values[0]) / 1024.0;
			this.progressDialog.setMessage(owner.context.getString(R.string.common_wait_readed_kb, kb));
		}
	}

	private File downloadToTempFile() {
		File tempFile = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			ContentResolver cr = owner.context.getContentResolver();
			in = cr.openInputStream(owner.uri);
			// The suffix keeps the owner's extension, so "jpg" gives a name such as temp123.jpg,
			// with a random middle part.
			tempFile = File.createTempFile("temp", "." + owner.extension, owner.context.getCacheDir());
			out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[16 * 1024];

			long total = 0;
			int len = 0;
			// Cancellation is checked once per 16 KB chunk, so it takes effect after the current
			// read returns.
			while ((len = in.read(buffer)) != -1 && ! isCancelled()) {
				out.write(buffer, 0, len);
				total += len;
				publishProgress((int) total);
			}
			out.close();
			// A cancelled copy is never delivered, so its partial file is removed.
			if (isCancelled()) {
				tempFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (tempFile != null) {
				tempFile.delete();
			}
			tempFile = null;
		} finally {
			// Both streams are closed on every path; closing the finished output again does nothing.
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tempFile;
	}

	@Override protected File doInBackground(Object... params) {
		return downloadToTempFile();
	}

	@Override protected void onPostExecute(File result) {
		// The dialog is closed before the listener runs, so it never stays on screen behind
		// whatever the listener opens.
		this.progressDialog.dismiss();
		if (result != null) {
			this.owner.listener.onFileReady(result);
		} else {
			Toast.makeText(owner.context, owner.context.getString(R.string.dialog_message_download_from_googldrive_fail), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * After cancel this runs instead of onPostExecute, so the listener is not called and no toast
	 * appears; only the dialog closes.
	 */
	@Override protected void onCancelled() {
		super.onCancelled();
		this.progressDialog.dismiss();
	}
}
