/*
 * Stand-in for the Google Analytics tracker (Play services analytics, shortened name).
 * Nothing is sent anywhere: each hit is kept in memory, in the order it was sent.
 */
package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g {
    private final Map<String, String> fields = new HashMap<String, String>();
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /** enableAdvertisingIdCollection */
    public void a(boolean enabled) {
    }

    /** set: the value goes into every later hit */
    public void a(String key, String value) {
        fields.put(key, value);
    }

    /** send */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        hits.add(sent);
    }
}
