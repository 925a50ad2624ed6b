/*
 * Stand-in for the Google Analytics tracker (Play services analytics). The real one is made by
 * GoogleAnalytics.newTracker from a tracking id, which the app has none of. Nothing is sent
 * anywhere: each hit is kept in memory, in the order it was sent.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** The value goes into every later hit. */
    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        hits.add(sent);
    }
}
