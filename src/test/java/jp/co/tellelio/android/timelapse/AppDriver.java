/*
 * Static helpers for Robolectric tests that run the app from its real entry point. startCamera
 * launches SplashActivity, moves app time on, and builds the MainActivity it started through
 * follow. Time advances in two ways: idleFor moves the paused main looper's clock, and waitFor
 * polls in real time for work finished on other threads. Touches are built as MotionEvents and
 * dispatched to the root view at points found by middle, so they pass the same hit-testing as a
 * finger; visibleTexts and shownDialog read back what the screen shows.
 */
package jp.co.tellelio.android.timelapse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

/**
 * Drives the app as a user does: from the launcher, through the screens it opens.
 */
final class AppDriver {

    /** Lets the main thread run what is due within the next millis of app time. */
    static void idleFor(long millis) {
        // The paused main looper runs delayed messages only as its clock moves on. This moves that
        // clock, not wall time, so animations and delayed posts due within millis run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, for background work that posts back. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because worker threads run in real time; once it passes
        // the test fails instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Each pass runs everything posted to the main thread, then sleeps 10 ms of real time
            // so worker threads can progress before the condition is read again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds the activity that from started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded intent, so a later call sees only newer
        // starts; null means from started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // The started intent is passed on so its extras reach the new activity; setup takes it
        // through create, start, resume and visible.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Starts the launcher after the first boot and goes on to the camera screen. */
    static MainActivity startCamera() {
        // The flag is written to the app's preferences before the splash is built, so the splash
        // reads it on its first run.
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "first_boot", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // follow fails unless the splash has started MainActivity within these 2000 ms of app
        // time.
        idleFor(2000);
        MainActivity main = follow(splash, MainActivity.class);
        idleFor(100);
        return main;
    }

    /** Starts the camera screen and waits until the start-up progress over it has faded. */
    static MainActivity startCameraReady() {
        MainActivity main = startCamera();
        idleFor(5000);
        return main;
    }

    /** A finger put down on the middle of view and lifted there, sent through its window. */
    static void tap(View view) {
        // With the same view at both ends, the MOVE stays on the down point, so the gesture stays
        // within touch slop and counts as a click.
        swipe(view, view);
    }

    /** A finger put down on the middle of from, moved to the middle of to and lifted there. */
    static void swipe(View from, View to) {
        // Events go to the root view, as the system sends them, so the touch reaches whatever view
        // lies on top at those points, which need not be from.
        View window = from.getRootView();
        long now = SystemClock.uptimeMillis();
        int[] down = middle(from);
        int[] up = middle(to);
        // All three events share the down time now and are 50 ms apart, with meta state 0. The
        // single MOVE goes straight to the end point.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, down[0], down[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, up[0], up[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, up[0], up[1], 0));
        // View posts its click from ACTION_UP instead of running it there, so the looper is run to
        // let the click and its results happen before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The middle of view in its window as the screen shows it, through its and its parents' turns. */
    static int[] middle(View view) {
        int[] at = {view.getWidth() / 2, view.getHeight() / 2};
        // The conversion rewrites at in place and applies every offset, scroll and rotation from
        // view up to its window.
        view.transformFromViewToWindowSpace(at);
        return at;
    }

    /** The visible texts under view, depth first. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped. A hit reads like Button #button_rec "REC": the class's
        // simple name, then the resource entry name when the view has an id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            texts.add(view.getClass().getSimpleName() + id + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The dialog on top, if one is showing. */
    static Dialog shownDialog() {
        // The latest dialog may already be dismissed, so it counts only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
