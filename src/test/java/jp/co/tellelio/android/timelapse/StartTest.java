package jp.co.tellelio.android.timelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.tellelio.android.timelapse.pro.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstBootShowsTheGuideThenLaterBootsGoStraightToTheCamera() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebViewActivity guide = AppDriver.follow(splash, WebViewActivity.class);
        guide.getSupportActionBar().getCustomView().findViewById(R.id.button_skip).performClick();
        assertTrue(guide.isFinishing());

        splash = AppDriver.follow(guide, SplashActivity.class);
        AppDriver.idleFor(2000);
        MainActivity main = AppDriver.follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(shadowOf(main.camera).isPreviewing());
        assertEquals(main.recorder, ((android.view.ViewGroup) main.findViewById(R.id.cameraPreview)).getChildAt(0));

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.idleFor(2000);
        AppDriver.follow(splash, MainActivity.class);
    }
}
