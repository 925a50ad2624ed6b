/*
 * Handles any button of the market dialog the same way, since the button index is ignored. If
 * AppInfo reports that the market can be opened, it starts a view intent for the app's market
 * details page. The activity is finished in every case, whether or not the market was opened.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.tellelio.android.timelapse.util.AppInfo;

/**
 * Marketへの遷移ダイアログのクリックリスナー
 */
final class MarketDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MarketDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (AppInfo.canOpenMarket(activity.context)) {
            Uri uri = Uri.parse("market://details?id=" + "jp.co.tellelio.android.timelapse");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.context.startActivity(intent);
        }
        // Runs even when no market intent was sent, so the activity always closes after a choice.
        activity.finish();
    }
}
