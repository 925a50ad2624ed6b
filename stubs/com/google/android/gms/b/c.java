/*
 * Stand-in for the Google Analytics screen-view hit builder (Play services analytics, shortened name).
 */
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class c {
    /** build */
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
