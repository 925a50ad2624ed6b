/*
 * Reports whether the device declares the camera autofocus feature, asking the package manager of
 * the application context.
 */
package jp.co.tellelio.android.timelapse.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * カメラの機能に関するユーティリティ
 */
public class CameraFeatureHelper
{
	private static final String TAG = CameraFeatureHelper.class.getSimpleName();

	/** AUTOFOCUSをサポートしているかを返す */
	public static boolean isAutofocusSupported(Context context) {
        return (context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS));
	}

}
