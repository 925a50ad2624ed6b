package jp.co.tellelio.android.timelapse.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class MarketUpdateClickListener implements DialogInterface.OnClickListener {
	final Context context;
	
	public MarketUpdateClickListener(Context context) {
		this.context = context;
	}
	
	@Override public void onClick(DialogInterface dialog, int which) {
		// Opens a market: details URI for this app's own package name.
		context.startActivity(
				new Intent(Intent.ACTION_VIEW,
						   Uri.parse("market://details?id=" + context.getPackageName())));
    	// Tracking and finish run after startActivity, and both casts need the context to be an
    	// Activity.
    	AnalyticsTracker.trackEvent((Activity) context, "showVersionUpDialog", "Click", "アップデートする");
		
		((Activity) context).finish();
	}
}
