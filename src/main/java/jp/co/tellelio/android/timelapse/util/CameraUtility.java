/*
 * Reports whether the device declares the camera autofocus system feature, queried through the
 * application context's package manager.
 */
package jp.co.tellelio.android.timelapse.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraUtility {

    private static final String TAG = CameraUtility.class.getSimpleName();

    public static boolean hasFeatureAutoFocus(Context ctx) {
        return ctx.getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

}
