/*
 * Builds and shows AlertDialogs from layout resources, each with a title taken from a string
 * resource ID. The upgrade dialog opens a store listing through an ACTION_VIEW intent when it is
 * confirmed. The purchase dialog wires a button inside its inflated layout to showPurchaseInfo,
 * which starts BillingActivity only when Utility.checkPlayServices passes. No state is kept
 * between calls, and every method needs a Context that can both show dialogs and start activities.
 */
package jp.co.tellelio.android.timelapse.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.tellelio.android.timelapse.R;
import jp.co.tellelio.android.timelapse.inAppBilling.BillingActivity;
import jp.co.tellelio.android.timelapse.util.Utility;

/**
 * 共通処理クラス
 *
 */
public class CommonFunction {
	/**
	 * PRO版への誘導アラート表示
	 * @param context コンテキスト
	 * @param strTitleId タイトルのリソースID
	 */
	public static void showGoToProVersionDialog(final Context context, int strTitleId){
		LayoutInflater inflater
			= LayoutInflater.from(context);
		// The view is inflated with a null parent because the dialog attaches it through setView,
		// so no parent layout params apply.
		View view = inflater.inflate(R.layout.dialog_get_proversion, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setTitle(context.getString(strTitleId));

		builder.setPositiveButton(context.getString(R.string.common_confirmation),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The market: scheme is resolved by an installed store app; if no activity
					// handles it, startActivity throws ActivityNotFoundException.
					String url = "market://details?id=jp.co.tellelio.android.timelapse.pro";
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			})
			.show();
	}
	
	/**
	 * 準備中のアラート表示
	 * @param context コンテキスト
	 * @param strTitleId タイトルのリソースID
	 */
	public static void showComingSoonDialog(Context context, int strTitleId){
		LayoutInflater inflater
			= LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_coming_soon, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setTitle(context.getString(strTitleId));

		// The listener is empty because a positive button already dismisses the dialog by default,
		// so this button only closes it.
		builder.setPositiveButton(context.getString(R.string.common_close),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			})
			.show();
	}
	
	/**
	 * 購入促進画面のアラート表示
	 * @param context コンテキスト
	 * @param strTitleId タイトルのリソースID
	 */
	public static void showPurchaseInductionDialog(final Context context, int strTitleId){
		LayoutInflater inflater
			= LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_info_with_purchase, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(strTitleId));
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.common_close),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			})
		.show();
		
	    // The listener is attached after show() and still works because this is the same view
	    // instance the dialog displays; tapping the purchase button does not dismiss the dialog.
	    view.findViewById(R.id.button_purchase).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	showPurchaseInfo(context);
	        }});

	}
	
	/**
	 * 共通ダイアログ表示処理（タイトル、メッセージ付き）
	 * @param context
	 * @param title
	 * @param message
	 * @param okButton
	 * @param cancelButton
	 */
	public static void CommonDialog(Context context, int title, int message, int okButton, int cancelButton){
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.dialog_common, null);
		
        // TextViewの取得
        TextView tv = (TextView)dialogView.findViewById(R.id.message);
        // メッセージ設定
        tv.setText(message);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(dialogView);
		dialog.setTitle(context.getString(title));
		
		// A button ID of 0 or less leaves that button out; for example, CommonDialog(ctx, t, m,
		// R.string.x, 0) shows only the positive button.
		if(okButton > 0) {
			dialog.setPositiveButton(context.getString(okButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}

		if(cancelButton > 0) {
			dialog.setNegativeButton(context.getString(cancelButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}
		dialog.show();
	}
	
	/**
	 * Play開発者サービスが利用可能な場合に購入画面を表示する
	 * @param context
	 */
	public static void showPurchaseInfo(Context context) {
		// When the check fails, the method returns without starting anything.
		if (Utility.checkPlayServices(context)) {
			Intent intent = new Intent();
			// An explicit intent is used; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK for
			// startActivity to succeed.
			intent.setClass(context, BillingActivity.class);
			context.startActivity(intent);
		}
	}
	
}
