package jp.co.tellelio.android.timelapse.util;

import android.app.Activity;

import jp.co.tellelio.android.timelapse.TimeLapseApp;

public final class AnalyticsTracker {
	public static void trackScreenView(Activity activity, String screenName) {
		// The activity's application must be a TimeLapseApp, or this cast throws
		// ClassCastException.
		com.google.android.gms.b.g tracker = ((TimeLapseApp) activity.getApplication()).getTracker();
		tracker.a(true);
		tracker.a("&cd", screenName);
		tracker.a(new com.google.android.gms.b.c().a());
	}
	
	public static void trackEvent(Activity activity, String category, String action, String label) {
		com.google.android.gms.b.g tracker = ((TimeLapseApp) activity.getApplication()).getTracker();
		tracker.a(true);
		// Category, action and label go into one hit; a null label is passed on unchanged.
		com.google.android.gms.b.d evb = new com.google.android.gms.b.d();
		evb.a("&ec", category);
		evb.a("&ea", action);
		evb.a("&el", label);
		tracker.a(evb.a());
	}
}
