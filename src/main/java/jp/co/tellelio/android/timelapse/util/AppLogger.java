/*
 * Writes Android log lines prefixed with the calling class, method and line number, under one
 * shared tag. Every public method funnels into log(), which writes nothing while enabled is false.
 */
package jp.co.tellelio.android.timelapse.util;

import android.util.Log;

/**
 * ログ出力ヘルパ。
 *
 */
public class AppLogger {
	private static boolean enabled = false;
	private static String TAG = AppLogger.class.getSimpleName();

	public static void setTag(String tag) {
		TAG = tag;
		// Changing the tag also turns output off, so logging stays silent until enabled is set to
		// true again.
		enabled = false;
	}

	public static void logDebug() {
		log(Log.DEBUG, null, null);
	}

	public static void logDebugMessage(String msg) {
		log(Log.DEBUG, msg, null);
	}

	public static void logInfo() {
		log(Log.INFO, null, null);
	}

	public static void logInfoMessage(String msg) {
		log(Log.INFO, msg, null);
	}

	public static void logErrorMessage(String msg) {
		log(Log.ERROR, msg, null);
	}

	public static void logError(String msg, Throwable e) {
		log(Log.ERROR, msg, e);
	}

	private static void log(int level, String msg, Throwable e) {
		if (enabled) {
			// With a message the text looks like "MainActivity#onCreate:42>> started"; without
			// one, only the caller prefix is logged.
			String text = (msg == null) ? callerTag() : callerTag() + msg;
			switch (level) {
			case Log.DEBUG:
				if (e == null) {
					Log.d(TAG, text);
				} else {
					Log.d(TAG, text, e);
				}
				break;
			case Log.INFO:
				if (e == null) {
					Log.i(TAG, text);
				} else {
					Log.i(TAG, text, e);
				}
				break;
			case Log.ERROR:
				if (e == null) {
					Log.e(TAG, text);
				} else {
					Log.e(TAG, text, e);
				}
				break;
			}
		}
	}

	private static String callerTag() {
		// The fixed depth assumes the exact chain public method, log, callerTag; one more wrapper
		// level in between would report the wrong frame.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[5];
		String className = ste.getClassName();
		return className.substring(className.lastIndexOf(".") + 1) + "#" + ste.getMethodName() + ":" + ste.getLineNumber() + ">> ";
	}
}
