/*
 * Shows the purchasable items with their purchase state and starts store purchases from button
 * taps. onCreate wires every buy button to one PurchaseClickListener and shows sale badges.
 * onResume repaints each price label from LicenseManager flags, then creates and connects a fresh
 * BillingHelper; its setup callback, PurchaseResultListener, sets billingReady and starts
 * InventoryService. purchaseProduct and purchaseSubscription clear canPurchase while a flow runs,
 * and PurchaseFinishedHandler sets it back; the store's answer comes in through onActivityResult
 * to the helper. onDestroy disposes the helper and nulls it, and later callbacks test for that
 * null before touching the activity.
 */
package jp.co.tellelio.android.timelapse.inAppBilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import jp.co.tellelio.android.timelapse.billing.LicenseManager;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingHelper;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.PurchaseCallback;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.videokit.Videokit;

public class BillingActivity extends AppCompatActivity {

	/**
	 * Sent to analytics as the screen name in onStart.
	 */
	private static final String TAG = BillingActivity.class.getSimpleName();

	/**
	 * Set only by PurchaseResultListener after a successful helper setup; until then both purchase
	 * methods return before launching anything.
	 */
	boolean billingReady = false;
	/**
	 * Cleared when a purchase flow is launched and restored by PurchaseFinishedHandler, so a
	 * second tap while the store dialog is open does nothing.
	 */
	boolean canPurchase = true;
	/**
	 * Set to this activity in onCreate; the purchase flow casts it back to Activity, and the
	 * callbacks use it for preferences, toasts and starting the service.
	 */
	Context context;
	LicenseManager purchaseStore;

	/**
	 * Replaced on every onResume and nulled in onDestroy; callbacks treat null as "activity gone".
	 */
	BillingHelper billingHelper;

	private View.OnClickListener clickListener = new PurchaseClickListener(this);

	private PurchaseCallback purchaseFinishedHandler = new PurchaseFinishedHandler(this);

	/**
	 * Paints the price label with view id key: with flag false it shows the stored price for the
	 * matching product on the not-yet-purchased background, with flag true it shows the purchased
	 * text and colours.
	 */
	private void updateItemState(int key, boolean flag) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
		if (flag == false) {
			//空プライス読み込み
			final TextView txtPrice = (TextView) findViewById(key);
			// setBackground(Drawable) exists only from API 16, so older devices get a plain colour
			// instead.
			if (Build.VERSION.SDK_INT >= 16) {
				txtPrice.setBackground(getResources().getDrawable(R.drawable.purchased_not_yet_bg));
			}
			else {
				txtPrice.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			txtPrice.setTextColor(Color.BLACK);

			//各アイテム読み込み
			String productId = "";
			// Maps the label id back to its product id; an id not listed leaves productId empty,
			// so the lookup key becomes just "_price".
			switch (key) {
				case R.id.purchased_pro_verstion:
					productId = ProductIds.Unlimited;
					break;
				case R.id.purchased_remove_ads:
					productId = ProductIds.RemoveAds;
					break;
				case R.id.purchased_shutter_sound_off:
					productId = ProductIds.ShutterSoundOff;
					break;
				case R.id.purchased_off_timer:
					productId = ProductIds.OffTimer;
					break;
				case R.id.purchased_add_music:
					productId = ProductIds.AddMusic;
					break;
				case R.id.purchased_import_video:
					productId = ProductIds.ImportVideo;
					break;
				case R.id.purchased_video_quality:
					productId = ProductIds.VideoQuality;
					break;
				case R.id.purchased_video_conncat:
					productId = ProductIds.VideoConncat;
					break;
				case R.id.purchased_save_original_data:
					productId = ProductIds.SaveOriginalData;
					break;
				case R.id.purchased_image_stabilization:
					productId = ProductIds.ImageStabilization;
					break;
				case R.id.purchased_remove_watermark:
					productId = ProductIds.RemoveWatermark;
					break;
				case R.id.purchased_unlimited30:
					productId = ProductIds.Unlimited30;
					break;
				case R.id.purchased_unlimited365:
					productId = ProductIds.Unlimited365;
					break;
			}
			
			// Prices are read from default preferences under "<productId>_price", for example
			// "remove_ads_price".
			final String strPrice = prefs.getString(productId + "_price", "");
			txtPrice.setText(strPrice);
			// With no stored price the label is hidden rather than shown blank.
			if (strPrice.equals("")) {
				txtPrice.setVisibility(View.GONE);
			}
		}
		else if (flag == true) {
			final TextView txtPrice = (TextView) findViewById(key);
			txtPrice.setText(getString(R.string.pro_version_purchased));
			if (Build.VERSION.SDK_INT >= 16) {
				txtPrice.setBackground(getResources().getDrawable(R.drawable.purchased_bg));
			}
			else {
				txtPrice.setBackgroundColor(Color.parseColor("#fffd55"));
			}
			txtPrice.setTextColor(Color.parseColor(getString(R.string.purchased_text_color)));
		}
	}

	/**
	 * 定期購読を購入する.
	 * @param productId 商品ID.
	 */
	public final void purchaseSubscription(final String productId) {
		// canPurchase is checked before tracking, so repeated taps during a flow are not counted;
		// the click is tracked before billingReady, so taps before setup finishes still are.
		if (!canPurchase) {
			return;
		}
		AnalyticsTracker.trackEvent(this, "IAB", "Click", productId);

		if (!billingReady) {
			return;
		}

		billingHelper.checkSetup();
		// When subscriptions are not supported the method returns with canPurchase still true, so
		// the user can tap again.
		if (!billingHelper.subscriptionsSupported) {
			final String errorText = getString(R.string.billing_not_supported_subscription);
			return;
		}
		canPurchase = false;
		// "subs" requests the subscription item type; the last argument is an empty extra-data
		// string.
		billingHelper.launchPurchaseFlow((Activity) context, productId, "subs", purchaseFinishedHandler, "");
	}

	/**
	 * プロダクトをストアから購入.
	 * @param productId 購入したい製品ID.
	 */
	public final void purchaseProduct(final String productId) {
		if (!canPurchase) {
			return;
		}
		// An item already flagged as owned returns before the click is tracked.
		if (purchaseStore.getFlag(productId)) {
			return;
		}
		AnalyticsTracker.trackEvent(this, "IAB", "Click", productId);

		if (!billingReady) {
			return;
		}
		canPurchase = false;
		// "inapp" requests the one-time item type, unlike the "subs" flow above.
		billingHelper.launchPurchaseFlow((Activity) context, productId, "inapp", purchaseFinishedHandler, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the result first; only results it does not claim, or every result once
		// the helper is null, reach the superclass.
		if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		purchaseStore = new LicenseManager(this);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.pro_version_dialog_title_pro));
		}

		// All thirteen buy buttons share clickListener, which dispatches on view id; each id must
		// exist in activity_billing.
		final int[] vid = new int[13];
		vid[0] = R.id.button_pro_version;
		vid[1] = R.id.button_subscription365;
		vid[2] = R.id.button_subscription30;
		vid[3] = R.id.button_add_music;
		vid[4] = R.id.button_image_stabilization;
		vid[5] = R.id.button_import_video;
		vid[6] = R.id.button_off_timer;
		vid[7] = R.id.button_remove_ads;
		vid[8] = R.id.button_remove_watermark;
		vid[9] = R.id.button_shutter_sound_off;
		vid[10] = R.id.button_video_conncat;
		vid[11] = R.id.button_video_quality;
		vid[12] = R.id.button_save_original_data;

		// Must come before the loops below, since findViewById finds nothing until the layout is
		// set.
		setContentView(R.layout.activity_billing);

		for (int no = 0; no < vid.length; no++) {
			findViewById(vid[no]).setOnClickListener(clickListener);
		}
		
		//セール中画像の表示
		final int[] saleId = new int[7];
		saleId[0] = R.id.purchased_pro_verstion_sale;
		saleId[1] = R.id.purchased_remove_ads_sale;
		saleId[2] = R.id.purchased_shutter_sound_sale;
		saleId[3] = R.id.purchased_off_timer_sale;
		saleId[4] = R.id.purchased_add_music_sale;
		saleId[5] = R.id.purchased_import_video_sale;
		saleId[6] = R.id.purchased_video_quality_sale;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Sale flags are stored as "sale_flag_0" up to "sale_flag_<count-1>", and index nn picks
		// the badge at saleId[nn]; for example sale_flag_2 true shows the shutter sound badge.
		final int countSale = prefs.getInt("sale_flag_count", 0);
		for (int nn = 0; nn < countSale; nn++) {
			boolean sale = prefs.getBoolean("sale_flag_" + nn, false);
			if (sale) {
				// Requires both no Unlimited flag and a countPurchases of zero or less.
				if (!purchaseStore.getFlag(ProductIds.Unlimited) && purchaseStore.countPurchases() <= 0) {
					//購入済みなら表示しない
					findViewById(saleId[nn]).setVisibility(View.VISIBLE);
				}
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		// Nulling the field is the signal PurchaseFinishedHandler and PurchaseResultListener check
		// before using the activity.
		billingHelper = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		switch (item.getItemId()) {
			// The action bar's up arrow, enabled in onCreate, just closes this screen.
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		//アイテム表示更新
		updateItemState(R.id.purchased_pro_verstion, purchaseStore.getFlag(ProductIds.Unlimited));
		// The pro row is painted from the Unlimited flag first, then overwritten as purchased when
		// countPurchases is positive; a user with only a monthly subscription, for example, sees
		// the pro row as purchased.
		if (purchaseStore.countPurchases() > 0) {
			updateItemState(R.id.purchased_pro_verstion, true);
		}
		updateItemState(R.id.purchased_unlimited365, purchaseStore.hasYearlyPurchase());
		updateItemState(R.id.purchased_unlimited30, purchaseStore.hasMonthlyPurchase());
		updateItemState(R.id.purchased_add_music, purchaseStore.getFlag(ProductIds.AddMusic));
		updateItemState(R.id.purchased_off_timer, purchaseStore.getFlag(ProductIds.OffTimer));
		updateItemState(R.id.purchased_remove_ads, purchaseStore.getFlag(ProductIds.RemoveAds));
		updateItemState(R.id.purchased_shutter_sound_off, purchaseStore.getFlag(ProductIds.ShutterSoundOff));
		updateItemState(R.id.purchased_import_video, purchaseStore.getFlag(ProductIds.ImportVideo));
		updateItemState(R.id.purchased_video_quality, purchaseStore.getFlag(ProductIds.VideoQuality));

		// A new helper is built on every resume; setup completes asynchronously through the
		// listener set next.
		billingHelper = new BillingHelper(context.getApplicationContext(), (new Videokit()).getOriginalFreeKey());
		billingHelper.connect();
		billingHelper.setListener(new PurchaseResultListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackScreenView(this, TAG);
	}

}
