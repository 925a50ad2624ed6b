/*
 * Opens MainActivity from the splash screen and finishes SplashActivity, so Back from the main
 * screen does not return to the splash.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;

final class OpenMainActivityTask implements Runnable {
    final SplashActivity activity;
    
    OpenMainActivityTask(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    public final void run() {
        Intent intent = new Intent(activity.getApplication(), MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
