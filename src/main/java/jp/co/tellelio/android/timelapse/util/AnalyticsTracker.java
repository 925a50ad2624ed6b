/*
 * Sends Google Analytics hits through the tracker held by the application object, which must be a
 * TimeLapseApp or the cast throws. Each method first turns on advertising-ID collection, then
 * sends either a screen view or an event made from category, action and label.
 */
package jp.co.tellelio.android.timelapse.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.tellelio.android.timelapse.TimeLapseApp;

public final class AnalyticsTracker {
	public static void trackScreenView(Activity activity, String screenName) {
		Tracker tracker = ((TimeLapseApp) activity.getApplication()).getTracker();
		tracker.enableAdvertisingIdCollection(true);
		// Set on the tracker rather than on the hit, so this screen name also goes with later hits
		// from the same tracker.
		tracker.set("&cd", screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public static void trackEvent(Activity activity, String category, String action, String label) {
		Tracker tracker = ((TimeLapseApp) activity.getApplication()).getTracker();
		tracker.enableAdvertisingIdCollection(true);
		HitBuilders.EventBuilder evb = new HitBuilders.EventBuilder();
		evb.set("&ec", category);
		evb.set("&ea", action);
		evb.set("&el", label);
		tracker.send(evb.build());
	}
}
