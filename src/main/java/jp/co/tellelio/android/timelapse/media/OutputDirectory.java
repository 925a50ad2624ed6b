/*
 * Supplies the app's storage locations and a process-wide frame rate. DEFAULT_MOVIE_FOLDER is
 * fixed when the class loads, and getDirectory resolves the frames folder again on each call. The
 * frame rate is a static shared by every caller, so setFrameRate changes what every later
 * getFrameRate returns.
 */
package jp.co.tellelio.android.timelapse.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folders the app writes to, and the frame rate of the movie made from the frames.
 */
public final class OutputDirectory {

	/**
	 * The app's root folder on the external storage (the default movie folder).
	 */
	public static final String DEFAULT_MOVIE_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/EasyLapse";

	/**
	 * The default is 30. setFrameRate stores any value without checking it, and the value goes
	 * back to 30 when the process restarts.
	 */
	private static int frameRate = 30;

	/**
	 * The one folder that holds the captured frames (EL%06d.jpg), created on demand. Null only
	 * when it cannot be created.
	 */
	public static String getDirectory(Context context) {
		// The app's external files folder is preferred. When it is null, for example when external
		// storage is unavailable, the internal files folder is used.
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File frames = new File(base, "frames");
		// An existing folder is reused; mkdirs runs only when the folder is missing, and a failure
		// returns null.
		if (!frames.isDirectory() && !frames.mkdirs()) {
			return null;
		}
		return frames.getPath();
	}

	/**
	 * Frames per second of the movie made from the frames.
	 */
	public static int getFrameRate() {
		return frameRate;
	}

	/**
	 * Sets the frame rate that getFrameRate returns.
	 */
	public static void setFrameRate(int fps) {
		frameRate = fps;
	}
}
