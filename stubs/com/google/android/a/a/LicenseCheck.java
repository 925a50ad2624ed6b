/*
 * Stand-in for the License Verification Library's checker and its licence server, which is not
 * here: every check is refused as not licensed, on the main thread, as the real library answers.
 */
package com.google.android.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseCheck {
    /** Policy.NOT_LICENSED */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseCheck(Context context) {
    }

    public void checkAccess(final m callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(NOT_LICENSED);
            }
        });
    }
}
