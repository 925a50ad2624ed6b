/*
 * Sends analytics hits through the tracker held by the app's TimeLapseApp instance: a screen view
 * for a page, or an event with category, action and label.
 */
package jp.co.tellelio.android.timelapse.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.tellelio.android.timelapse.TimeLapseApp;

public class Analytics {

    public static void setup(Activity context, String page) {
        // The cast requires the activity's application to be a TimeLapseApp.
        TimeLapseApp application = (TimeLapseApp) context.getApplication();
        Tracker tracker = application.getTracker();
        // Advertising ID collection is switched on before every hit, in both methods.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName(page);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void send(Activity context, String category, String action, String label) {
        TimeLapseApp application = (TimeLapseApp) context.getApplication();
        Tracker tracker = application.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
