/*
 * Maps a device rotation reading to landscape or portrait, with separate thresholds for tablets
 * and phones. It animates a set of views by a quarter turn around their centres to match. Readings
 * outside the thresholds keep the previous orientation, so the result only flips inside narrow
 * bands.
 */
package jp.co.tellelio.android.timelapse.util;

import android.view.View;
import android.view.animation.RotateAnimation;

public class AnimationController {

    private static final String TAG = AnimationController.class.getSimpleName();

    /**
     * Duration in milliseconds of every quarter-turn animation.
     */
    private static final long ANIM_ROTATE_SPEED = 200;

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    };

    /**
     * Example on a phone: 270 gives LANDSCAPE, 5 gives PORTRAIT, and 200 or 355 returns
     * oldOrientation unchanged. Tablets use 80 to 120 for PORTRAIT and below 20 for LANDSCAPE.
     * Range bounds are inclusive.
     */
    public static Orientation calcOrientation(int nowOrientation,
            Orientation oldOrientation, boolean is_tablet) {
        Orientation changeOrientation = oldOrientation;
        if (is_tablet) {
            if (80 <= nowOrientation && nowOrientation <= 120) {
                changeOrientation = Orientation.PORTRAIT;
            } else if (nowOrientation < 20) {
                changeOrientation = Orientation.LANDSCAPE;
            }
        } else {
            if (250 <= nowOrientation && nowOrientation <= 290) {
                changeOrientation = Orientation.LANDSCAPE;
            } else if (nowOrientation < 10) {
                changeOrientation = Orientation.PORTRAIT;
            }
        }
        return changeOrientation;
    }

    public static void rotateCube(Orientation changeOrientation, View[] views) {
        if (changeOrientation == Orientation.PORTRAIT) {
            for (View view : views) {
                // The pivot is the view's centre in pixels, found by integer division. fillAfter
                // keeps the end angle, so PORTRAIT leaves views at -90 degrees and LANDSCAPE
                // brings them back from -90 to 0.
                RotateAnimation anim = new RotateAnimation(0f, -90f, view.getWidth() / 2, view.getHeight() / 2);
                anim.setDuration(ANIM_ROTATE_SPEED);
                anim.setFillAfter(true);
                view.startAnimation(anim);
            }
        } else if (changeOrientation == Orientation.LANDSCAPE) {
            for (View view : views) {
                RotateAnimation anim = new RotateAnimation(-90f, 0f, view.getWidth() / 2, view.getHeight() / 2);
                anim.setDuration(ANIM_ROTATE_SPEED);
                anim.setFillAfter(true);
                view.startAnimation(anim);
            }
        }
    }

    /**
     * Mirror of rotateCube: PORTRAIT returns views from 90 to 0 degrees and LANDSCAPE turns them
     * from 0 to 90.
     */
    public static void rotateCubeReverse(Orientation changeOrientation, View[] views) {
        if (changeOrientation == Orientation.PORTRAIT) {
            for (View view : views) {
                RotateAnimation anim = new RotateAnimation(90f, 0f, view.getWidth() / 2, view.getHeight() / 2);
                anim.setDuration(ANIM_ROTATE_SPEED);
                anim.setFillAfter(true);
                view.startAnimation(anim);
            }
        } else if (changeOrientation == Orientation.LANDSCAPE) {
            for (View view : views) {
                RotateAnimation anim = new RotateAnimation(0f, 90f, view.getWidth() / 2, view.getHeight() / 2);
                anim.setDuration(ANIM_ROTATE_SPEED);
                anim.setFillAfter(true);
                view.startAnimation(anim);
            }
        }
    }
}
