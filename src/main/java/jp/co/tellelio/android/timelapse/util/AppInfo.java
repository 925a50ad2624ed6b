/*
 * Static helpers for version, network, device, file, media, camera-setting and sound queries, most
 * passing their arguments straight to Utility. The ones worked out here use java.io.File directly.
 * Directory listing turns an unreadable directory into an empty result, listVideos scans for mp4
 * files, and getExtension sets the extension rule that listVideos depends on. toServerUrl rewrites
 * addresses from a system property on every call, deleteDirectoryFiles moves deletion onto a new
 * thread, and getFilePath falls back to UriPathResolver when Utility gives no path.
 */
package jp.co.tellelio.android.timelapse.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.tellelio.android.timelapse.media.ModifiedTimeComparator;
import jp.co.tellelio.android.timelapse.media.VideoItem;

/**
 * App, file and media helpers used across the screens. Most of them hand on to Utility.
 */
public final class AppInfo {

	/**
	 * The system property that points every server address at another host, for example
	 * "http://127.0.0.1:8080". Unset, the addresses stay as the code names them.
	 */
	public static final String SERVER_PROPERTY = "timelapse.server";

	public static String getVersionName(Context context) {
		return Utility.getVersionName(context);
	}

	public static String getFlavor(Context context) {
		// The flavor is the version name itself.
		return getVersionName(context);
	}

	public static int getVersionCode(Context context) {
		return Utility.getVersionCode(context);
	}

	public static boolean canOpenMarket(Context context) {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		return market.resolveActivity(context.getPackageManager()) != null;
	}

	public static boolean isNetworkAvailable(Context context) {
		return Utility.isConnect(context);
	}

	public static boolean isTablet(Context context) {
		return Utility.isTabletDevice(context);
	}

	/**
	 * The address to reach for url: url itself, or its path on the host that SERVER_PROPERTY
	 * names.
	 */
	public static String toServerUrl(String url) {
		// The property is read on every call, so setting it at run time takes effect at once.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty()) {
			return url;
		}
		URI uri = URI.create(url);
		// Only the raw path and query are kept; the scheme, host, port and any fragment of url are
		// dropped. Path /v1/list with query id=3 becomes the server value followed by
		// /v1/list?id=3. When the property is set, URI.create throws IllegalArgumentException for
		// a url that is not a valid URI.
		return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
	}

	public static boolean deleteFile(String path) {
		// A null path gives false without calling Utility.
		return path != null && Utility.removeFile(path);
	}

	public static boolean copyFile(String src, String dst) {
		return Utility.fileCopy(src, dst);
	}

	public static boolean fileExists(String path) {
		return Utility.isExistFile(path);
	}

	public static boolean isNonEmptyFile(String path) {
		// File.length is 0 for a missing file, so a missing file counts as empty.
		return new File(path).length() > 0;
	}

	/**
	 * Number of entries in dir; 0 when it cannot be listed.
	 */
	public static int countFiles(String dir) {
		// File.list returns null when dir is not a directory or cannot be read.
		String[] names = new File(dir).list();
		return names == null ? 0 : names.length;
	}

	/**
	 * The names of the entries in dir; empty when it cannot be listed.
	 */
	public static String[] listFiles(String dir) {
		String[] names = new File(dir).list();
		return names == null ? new String[0] : names;
	}

	public static boolean createDirectory(String dir) {
		return Utility.makeDirectory(dir);
	}

	public static void clearDirectory(String dir) {
		Utility.removeFiles(dir);
	}

	/**
	 * Deletes every file in dir on a worker thread, then tells callback from that thread.
	 */
	public static void deleteDirectoryFiles(final String dir, final CompletionCallback callback) {
		// Each call starts its own thread, so two calls on one directory run concurrently in no
		// set order. callback must be non-null, because it is invoked on that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Utility.removeFiles(dir);
				callback.onComplete();
			}
		}).start();
	}

	/**
	 * The extension of path, lower case and without the dot.
	 */
	public static String getExtension(String path) {
		String extension = Utility.getExtensionFromFilename(new File(path).getName());
		// The first character of Utility's result is dropped and the rest lowercased, so an
		// extension returned as .MP4 becomes mp4. An empty result stays empty rather than failing
		// in substring.
		return extension.isEmpty() ? extension : extension.substring(1).toLowerCase();
	}

	/**
	 * The mp4 files in folder, newest first.
	 */
	public static ArrayList<VideoItem> listVideos(String folder) {
		ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
		// listFiles is null for a missing or unreadable folder, which leaves the list empty.
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				// Because getExtension lowercases, upper-case .MP4 files are listed too;
				// directories are skipped.
				if (file.isFile() && getExtension(file.getPath()).equals("mp4")) {
					videos.add(new VideoItem(file.getPath(), file.lastModified()));
				}
			}
		}
		Collections.sort(videos, new ModifiedTimeComparator());
		return videos;
	}

	public static void logPath(String path) {
		AppLogger.logDebugMessage("cache=" + path);
	}

	public static Uri getContentUri(Context context, Uri fileUri) {
		return Utility.fileUri2contentUri(context, fileUri);
	}

	public static String getFilePath(Context context, Uri contentUri) {
		try {
			// A null path or a RuntimeException from Utility falls through to UriPathResolver;
			// checked exceptions are not involved here.
			String path = Utility.getFilePath(context, contentUri);
			if (path != null) {
				return path;
			}
		} catch (RuntimeException e) {
			AppLogger.logError("no file path for " + contentUri, e);
		}
		return UriPathResolver.getPathFromUri(context, contentUri);
	}

	public static void scanFile(Context context, String path, String mimeType, MediaScannerConnection.OnScanCompletedListener listener) {
		Utility.registFileToContentProvider(context, path, mimeType, listener);
	}

	public static void removeFromGallery(Context context, String path) {
		Utility.removeFileFromContentProvider(context, path);
	}

	public static void playSound(Context context, SoundPool soundPool, int soundId) {
		Utility.soundPlay(context, soundPool, soundId);
	}

	public static double toSeconds(long milliseconds) {
		return Utility.getMillisecondsToSecond(milliseconds);
	}

	public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
		// The true flag turns on filtering while scaling, which gives smoother results than
		// nearest-neighbour sampling.
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * Sorts the sizes by area, largest first.
	 */
	public static void sortSizes(List<Camera.Size> sizes) {
		Utility.sort(sizes, Utility.DESC);
	}

	/**
	 * The camera's colour effect value for a name shown in the effect list.
	 */
	public static String toColorEffectValue(String label) {
		return Utility.getFxDefinition(label);
	}

	/**
	 * The camera's white balance value for a name shown in the white balance list.
	 */
	public static String toWhiteBalanceValue(String label) {
		return Utility.getWbDefinition(label);
	}

	public static void onScreenModeChanged() {
		// Both mode-change hooks only write a debug log entry.
		AppLogger.logDebug();
	}

	public static void onModeChanged() {
		AppLogger.logDebug();
	}
}
