/*
 * Dialog button handler that only records an analytics event for the update dialog's decline
 * choice. The context must be an Activity, because it is cast for the tracker.
 */
package jp.co.tellelio.android.timelapse.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public final class IgnoreUpdateClickListener implements DialogInterface.OnClickListener {
	final Context context;
	
	public IgnoreUpdateClickListener(Context context) {
		this.context = context;
	}
	@Override public void onClick(DialogInterface dialog, int which) {
    	AnalyticsTracker.trackEvent((Activity) context, "showVersionUpDialog", "Click", "アップデートしない");			
	}
}
