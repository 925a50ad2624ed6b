/*
 * Keeps one analytics Tracker for the whole process, created the first time it is requested.
 */
package jp.co.tellelio.android.timelapse;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the app-wide analytics tracker.
 */
public class TimeLapseApp extends Application {

    private Tracker tracker;

    /**
     * synchronized so that two threads asking at the same moment still share a single tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
