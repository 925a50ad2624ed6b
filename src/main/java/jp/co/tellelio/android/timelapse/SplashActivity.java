/*
 * Chooses the first screen. On first boot it hands over to WebViewActivity and finishes. Otherwise
 * it plays the bundled splash video, starts billing set-up through BillingHelper and a second
 * direct service binding, and runs nextScreenTask after a fixed delay. saveProductDetails stores
 * store details in preferences, and refreshInventory starts InventoryService. onDestroy tears down
 * the delayed task, the binding and the helper.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import jp.co.tellelio.android.timelapse.inAppBilling.InventoryService;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingHelper;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;
import jp.co.tellelio.android.timelapse.videokit.Videokit;

/**
 * The launcher. On first boot it opens the start guide; otherwise it plays the splash video while
 * the store's prices are fetched, then opens the camera screen.
 */
public class SplashActivity extends AppCompatActivity {

    static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * The delay before nextScreenTask runs, whatever state the video or billing is in.
     */
    private static final long SPLASH_MILLIS = 2000L;

    VideoView videoView;
    Handler handler;
    Runnable nextScreenTask;
    /** The store's billing service. */
    com.a.a.a.a billingService;

    private BillingHelper billingHelper;
    private BillingServiceConnection billingConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // first_boot reads as true until something stores false, so a fresh install always goes to
        // the guide. The activity then finishes before any field is set, which is why onDestroy
        // checks each one for null.
        if (PreferenceHelper.getBoolean(this, "first_boot", true)) {
            startActivity(new Intent(this, WebViewActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        handler = new Handler();
        nextScreenTask = new OpenMainActivityTask(this);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new StartOnPreparedListener(this));
        videoView.setOnCompletionListener(new ReplayOnCompletionListener(this));
        videoView.setOnErrorListener(new RetryOnErrorListener(this));
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash));

        // The value of getOriginalFreeKey becomes the base64 public key that the helper verifies
        // purchases with.
        billingHelper = new BillingHelper(this, new Videokit().getOriginalFreeKey());
        billingHelper.connect();
        // This is set after connect. setListener replays a result that already came back, so an
        // immediate bind failure is not lost.
        billingHelper.setListener(new BillingSetupListener(this));

        // This binding is separate from the helper's own. It is kept only when bindService
        // succeeds, so onDestroy unbinds only what was actually bound.
        billingConnection = new BillingServiceConnection(this);
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        if (!bindService(billingIntent, billingConnection, BIND_AUTO_CREATE)) {
            billingConnection = null;
        }

        // nextScreenTask runs after 2000 ms without waiting for billing to answer.
        handler.postDelayed(nextScreenTask, SPLASH_MILLIS);
    }

    /**
     * Keeps a product's store details for the shop screen.
     */
    void saveProductDetails(String productId, String title, String description, String price) {
        // For product id p, the keys are p_title, p_description and p_price.
        PreferenceHelper.putString(this, productId + "_title", title);
        PreferenceHelper.putString(this, productId + "_description", description);
        PreferenceHelper.putString(this, productId + "_price", price);
    }

    /**
     * Billing is set up: refresh what the user owns.
     */
    void refreshInventory() {
        startService(new Intent(this, InventoryService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing the pending task means a splash screen closed early does not go on to the
            // next screen.
            handler.removeCallbacks(nextScreenTask);
        }
        if (billingConnection != null) {
            unbindService(billingConnection);
        }
        if (billingHelper != null) {
            // dispose unbinds the helper's connection and drops its listener, so
            // BillingSetupListener is not called after destroy.
            billingHelper.dispose();
        }
    }
}
