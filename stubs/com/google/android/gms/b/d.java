/*
 * Stand-in for the Google Analytics event hit builder (Play services analytics, shortened name).
 */
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class d {
    private final Map<String, String> hit = new HashMap<String, String>();

    /** set */
    public d a(String key, String value) {
        hit.put(key, value);
        return this;
    }

    /** build */
    public Map<String, String> a() {
        Map<String, String> built = new HashMap<String, String>(hit);
        built.put("&t", "event");
        return built;
    }
}
