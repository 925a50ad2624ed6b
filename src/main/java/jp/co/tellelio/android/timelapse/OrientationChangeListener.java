/*
 * Listens to the device orientation sensor at SENSOR_DELAY_NORMAL and turns raw angles into
 * portrait or landscape through OrientationHelper. Events are ignored while the activity window
 * lacks focus or the angle is unknown. Only a change of the result does work: it updates
 * activity.orientation, passes it to the recorder, and animates fourteen fixed control views to
 * the new rotation. As an OrientationEventListener, it gets events only after enable() has been
 * called on it.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.Orientation;
import jp.co.tellelio.android.timelapse.util.OrientationHelper;

final class OrientationChangeListener extends OrientationEventListener {
    final MainActivity activity;

    OrientationChangeListener(MainActivity activity, Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {

        // windowFocused is kept by the activity; checking it first means no rotation work is done
        // while the window is not focused.
        if (!activity.windowFocused || orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        boolean isTablet = AppInfo.isTablet(activity.context);
        // The result depends on the angle, the current orientation and whether the device is a
        // tablet.
        Orientation newOrientation = OrientationHelper.orientationFor(
                orientation,
                activity.orientation,
                isTablet
        );

        // Comparing with the stored orientation avoids re-running the recorder update and the view
        // animations on every sensor event.
        if (activity.orientation != newOrientation) {
            // Only PORTRAIT and LANDSCAPE are assigned here; any other result leaves
            // activity.orientation as it was, but the two steps below still run.
            if (newOrientation == Orientation.PORTRAIT) {
                AppLogger.logDebugMessage("ORIENTATION_PORTRAIT");
                activity.orientation = Orientation.PORTRAIT;
            } else if (newOrientation == Orientation.LANDSCAPE) {
                AppLogger.logDebugMessage("ORIENTATION_LANDSCAPE");
                activity.orientation = Orientation.LANDSCAPE;
            }

            // The recorder is told before the views rotate.
            activity.recorder.setOrientation(activity.orientation);

            View[] rotationViews = {
                    activity.findViewById(R.id.button_clearManualPicture),
                    activity.findViewById(R.id.cameraButtonBase),
                    activity.findViewById(R.id.encodingButtonBase),
                    activity.findViewById(R.id.intervalButtonBase),
                    activity.findViewById(R.id.zoomMinusArea),
                    activity.findViewById(R.id.zoomPlusArea),
                    activity.findViewById(R.id.evMinusArea),
                    activity.findViewById(R.id.evPlusArea),
                    activity.findViewById(R.id.evValueArea),
                    activity.findViewById(R.id.evLockArea),
                    activity.findViewById(R.id.thumbnailArea),
                    activity.findViewById(R.id.importVideoButtonBase),
                    activity.findViewById(R.id.importPhotoButtonBase),
                    activity.findViewById(R.id.recordButtonBase),
            };
            // The list covers the buttons and button areas that turn with the device; a new
            // control that should rotate has to be added to this array.
            OrientationHelper.animateViews(activity.orientation, rotationViews);

        }
    }
}
