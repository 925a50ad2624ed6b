/*
 * Turns a rotation reading in degrees into a screen orientation with hysteresis, and turns views
 * to match. Tablets and other devices use different angle bands.
 */
package jp.co.tellelio.android.timelapse.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class OrientationHelper {
	private static final String TAG = OrientationHelper.class.getSimpleName();

    /**
     * Hysteresis: values outside the bands keep currentOrientation, so a reading between bands
     * never flips the result. On a tablet, 80 to 120 gives PORTRAIT and below 20 gives
     * LANDSCAPE.
     */
    public static Orientation orientationFor(int rotation, Orientation currentOrientation, boolean isTablet) {
    	Orientation result = currentOrientation;
    	if (isTablet) {
    		if (80 <= rotation && rotation <= 120) {
    			result = Orientation.PORTRAIT;
    		}
    		else if (rotation < 20) {
    			result = Orientation.LANDSCAPE;
    		}
    	} else {
    		// On a phone, 270 gives LANDSCAPE, 5 gives PORTRAIT, and 180 keeps the current
    		// orientation.
    		if (250 <= rotation && rotation <= 290) {
    			result = Orientation.LANDSCAPE;
    		}
    		else if (rotation < 10) {
    			result = Orientation.PORTRAIT;
    		}
    	}
    	return result;
    }
    
    /**
     * Portrait turns every view from 0 to -90 degrees over 400 ms, and landscape turns it back;
     * null does nothing. Each animation starts from a fixed angle, so a view caught mid-turn jumps
     * to that start.
     */
    public static void animateViews(Orientation orientation, View[] views) {
    	if (orientation == Orientation.PORTRAIT) {
    		for (View view : views) {
    			ObjectAnimator oa = ObjectAnimator.ofFloat(view, "rotation", 0, -90);
    			oa.setDuration(400);
    			oa.start();
    		}
    	} else if (orientation == Orientation.LANDSCAPE) {
    		for (View view : views) {
    			ObjectAnimator oa = ObjectAnimator.ofFloat(view, "rotation", -90, 0);
    			oa.setDuration(400);
    			oa.start();
    		}
    	}
    }
}
