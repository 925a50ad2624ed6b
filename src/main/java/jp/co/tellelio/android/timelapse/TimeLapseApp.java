package jp.co.tellelio.android.timelapse;

import android.app.Application;

import com.google.android.gms.b.g;

/**
 * The application: holds the app-wide analytics tracker.
 */
public class TimeLapseApp extends Application {

    private g tracker;

    public synchronized g getTracker() {
        if (tracker == null) {
            tracker = new g();
        }
        return tracker;
    }
}
