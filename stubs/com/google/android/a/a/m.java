/*
 * Stand-in for the License Verification Library's LicenseCheckerCallback (shortened name):
 * a(reason) is dontAllow, b(errorCode) is applicationError.
 */
package com.google.android.a.a;

public interface m {
    void a(int reason);

    void b(int errorCode);
}
