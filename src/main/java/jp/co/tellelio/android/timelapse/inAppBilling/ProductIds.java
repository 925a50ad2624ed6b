/*
 * Holds the store product ids, which double as preference keys throughout billing, the list of all
 * of them, and the rule deciding which buy buttons may start a one-time purchase.
 */
package jp.co.tellelio.android.timelapse.inAppBilling;

import java.util.ArrayList;
import java.util.List;

public final class ProductIds {

	public static final String Unlimited = "unlimited_pro";

	public static final String Unlimited365 = "unlimited365";

	public static final String Unlimited30 = "unlimited30";

	public static final String RemoveAds = "remove_ads";

	public static final String ImageStabilization = "image_stabilization";

	public static final String ImportVideo = "import_video";

	public static final String OffTimer = "off_timer";

	public static final String AddMusic = "add_music";

	public static final String RemoveWatermark = "remove_watermark";

	public static final String ShutterSoundOff = "shutter_sound_off";

	public static final String VideoConncat = "video_conncat";

	public static final String VideoQuality = "video_quality";

	public static final String SaveOriginalData = "save_original_data";

	/**
	 * Builds a new list of all thirteen ids on each call; the return type is a raw List, though
	 * only Strings are added.
	 */
	public static List getProductIds() {
		List<String> productIds = new ArrayList<String>();
		productIds.add(Unlimited);
		productIds.add(Unlimited365);
		productIds.add(Unlimited30);
		productIds.add(RemoveAds);
		productIds.add(ImageStabilization);
		productIds.add(ImportVideo);
		productIds.add(OffTimer);
		productIds.add(AddMusic);
		productIds.add(RemoveWatermark);
		productIds.add(ShutterSoundOff);
		productIds.add(VideoConncat);
		productIds.add(VideoQuality);
		productIds.add(SaveOriginalData);
		return productIds;
	}
	
	/**
	 * Only the seven ids tested first return true. The four tested after them, both subscriptions
	 * and any unknown id return false. PurchaseClickListener relies on this, so a tap on image
	 * stabilization, for example, never starts a purchase. A null productId throws
	 * NullPointerException at the first equals.
	 */
	public static boolean isOneTimeProduct(final String productId) {
		if (productId.equals(RemoveAds)) {
			return true;
		}
		else if (productId.equals(OffTimer)) {
			return true;
		}
		else if (productId.equals(AddMusic)) {
			return true;
		}
		else if (productId.equals(ShutterSoundOff)) {
			return true;
		}
		else if (productId.equals(ImportVideo)) {
			return true;
		}
		else if (productId.equals(VideoQuality)) {
			return true;
		}
		else if (productId.equals(Unlimited)) {
			return true;
		}
		else if (productId.equals(ImageStabilization)) {
			return false;
		}
		else if (productId.equals(RemoveWatermark)) {
			return false;
		}
		else if (productId.equals(VideoConncat)) {
			return false;
		}
		else if (productId.equals(SaveOriginalData)) {
			return false;
		}
		return false;
	}
	
}
