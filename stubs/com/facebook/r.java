/*
 * Stand-in for the Facebook SDK's settings (shortened name). The app is not registered with
 * Facebook, so it has no application id.
 */
package com.facebook;

public final class r {
    /** getApplicationId */
    public static String i() {
        return null;
    }
}
