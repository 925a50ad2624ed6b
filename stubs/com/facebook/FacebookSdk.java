/*
 * Stand-in for the Facebook SDK's settings. The app is not registered with Facebook, so it has no
 * application id. (The real FacebookSdk refuses to answer until the SDK is initialised, which the
 * app never does.)
 */
package com.facebook;

public final class FacebookSdk {
    public static String getApplicationId() {
        return null;
    }
}
