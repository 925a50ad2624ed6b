/*
 * Watches the device's physical rotation through the sensor at normal rate and turns selected
 * controls to match. OrientationHelper.orientationFor reduces raw degrees to an Orientation, given
 * the current one and whether the device is a tablet. Only a change is acted on: the new value is
 * stored in the activity's currentOrientation, and the cancel, encode, music and progress views
 * are animated to it.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.View;

import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.Orientation;
import jp.co.tellelio.android.timelapse.util.OrientationHelper;
import jp.co.tellelio.android.timelapse.pro.R;

final class OrientationListener extends OrientationEventListener {

    final PreviewActivity activity;

    OrientationListener(PreviewActivity activity, Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int degrees) {
        // Readings are ignored while the activity's hasWindowFocus is false, and while the device
        // lies too flat for an angle to be reported.
        if (this.activity.hasWindowFocus && degrees != ORIENTATION_UNKNOWN) {
            Orientation orientation = OrientationHelper.orientationFor(degrees, this.activity.currentOrientation, AppInfo.isTablet(this.activity.appContext));
            if (this.activity.currentOrientation != orientation) {
                if (orientation == Orientation.PORTRAIT) {
                    AppLogger.logDebugMessage("ORIENTAION_PORTRAIT");
                    this.activity.currentOrientation = Orientation.PORTRAIT;
                } else if (orientation == Orientation.LANDSCAPE) {
                    AppLogger.logDebugMessage("ORIENTAION_LANDSCAPE");
                    this.activity.currentOrientation = Orientation.LANDSCAPE;
                }
                View[] elementsToRotate = new View[]{this.activity.findViewById(R.id.cancelArea), this.activity.findViewById(R.id.encordingArea), this.activity.findViewById(R.id.musicDecideArea), this.activity.findViewById(R.id.musicCancelArea), this.activity.findViewById(R.id.arcProgress)};
                OrientationHelper.animateViews(this.activity.currentOrientation, elementsToRotate);
            }
        }
    }
}
