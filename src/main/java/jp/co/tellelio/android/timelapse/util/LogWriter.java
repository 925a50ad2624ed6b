/*
 * Debug logging wrapper whose methods forward to android.util.Log only when DEBUG is true; the TAG
 * argument is ignored and one fixed tag is used.
 */
package jp.co.tellelio.android.timelapse.util;

import android.util.Log;

public class LogWriter {
	/**
	 * A compile-time false, so every method here does nothing.
	 */
	public static final boolean DEBUG = false;

	public static void d(final String TAG, final String msg) {
		if (DEBUG) {
			Log.d("Neptune", msg);
		}
	}

	public static void w(final String TAG, final String msg) {
		if (DEBUG) {
			Log.w("Neptune", msg);
		}

	}

	public static void i(final String TAG, final String msg) {
		if (DEBUG) {
			Log.i("Neptune", msg);
		}

	}

	public static void e(final String TAG, final String msg) {
		if (DEBUG) {
			Log.e("Neptune", msg);
		}
	}

	public static void e(final String TAG, final String msg, Throwable e) {
		if (DEBUG) {
			Log.e("Neptune", msg, e);
		}
	}
}
