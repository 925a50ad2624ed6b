/*
 * Boots the app twice under Robolectric and prints the visible texts of each screen it reaches,
 * plus any dialog that screen owns. The first boot goes from the splash to the guide screen,
 * presses its Skip button and follows the return to the splash. Both boots then pass through
 * reachCamera, which lets the splash's delayed work run, follows it to the camera screen and
 * reports whether that screen's camera is previewing. The print helper uses ownerOf so that a
 * dialog is listed only under the screen it belongs to.
 */
package jp.co.tellelio.android.timelapse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher under Robolectric and prints what each screen shows: the first
 * boot through the start guide, then a later boot. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        System.out.println("---- first boot");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        WebViewActivity guide = AppDriver.follow(splash, WebViewActivity.class);
        print(guide);
        // The WebView cast selects Robolectric's WebView shadow, which records the last URL passed
        // to it, so this prints the page the guide loaded.
        System.out.println("  loaded: " + shadowOf((android.webkit.WebView) guide.findViewById(jp.co.tellelio.android.timelapse.pro.R.id.webView)).getLastLoadedUrl());
        System.out.println("  (tap Skip)");
        // The Skip button sits in the action bar's custom view, not in the content layout, so it
        // is looked up there.
        guide.getSupportActionBar().getCustomView().findViewById(jp.co.tellelio.android.timelapse.pro.R.id.button_skip).performClick();
        reachCamera(AppDriver.follow(guide, SplashActivity.class));

        System.out.println("---- later boot");
        reachCamera(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static void reachCamera(SplashActivity splash) {
        print(splash);
        // Lets 2000 ms pass before following the splash and 5000 ms after, so delayed work posted
        // by each screen has run before its texts and the preview state are printed.
        AppDriver.idleFor(2000);
        MainActivity main = AppDriver.follow(splash, MainActivity.class);
        AppDriver.idleFor(5000);
        print(main);
        System.out.println("  camera preview running: " + shadowOf(main.camera).isPreviewing());
    }

    /**
     * A dialog's context can be a wrapper, such as a theme wrapper, around its activity, so the
     * chain of base contexts is walked until an Activity appears. The final cast requires that the
     * chain reach one.
     */
    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : AppDriver.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Dialog dialog = AppDriver.shownDialog();
        // Comparing owners keeps a dialog that is still showing from another screen from being
        // printed under this one.
        if (dialog != null && ownerOf(dialog) == activity) {
            System.out.println("  dialog:");
            for (String text : AppDriver.visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("    " + text);
            }
        }
    }
}
