/*
 * Applies the interval the user typed directly: an empty entry falls back to activity.intervalAny,
 * and the number is clamped to 1..3600 seconds. The clamped value goes back into intervalAny and
 * the edit field, into the recorder in milliseconds, and into preferences under "intervalAny".
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

/**
 * インターバル直接編集のリスナー
 * 編集が完了すると呼び出される。
 *
 */
final class IntervalEditorActionListener implements TextView.OnEditorActionListener {

    final MainActivity activity;

    IntervalEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent keyEvent) {
        AppLogger.logDebugMessage("EditText text=" + editText.getText());
        String editValue = editText.getText().toString();

        // 空文字の場合は元の値をそのまま設定
        if (editValue.equals("")) {
            // 元の設定値を復帰
            editValue = activity.intervalAny;
           editText.setText(editValue);
        }

        // Integer.parseInt needs plain decimal digits with an optional sign here.
        int intervalInt = Integer.parseInt(editValue);
        // For example, "5000" becomes 3600, and "0" or "-3" becomes 1.
        if (intervalInt > 3600) {
            intervalInt = 3600;
        } else if (intervalInt <= 0) {
            intervalInt = 1;
        }

        activity.intervalAny = String.valueOf(intervalInt);
        activity.intervalEdit.setText(activity.intervalAny);

        // 編集したインターバル秒数を設定
        activity.recorder.setInterval(intervalInt * 1000);

        AppLogger.logDebugMessage("setInterval=" + Integer.parseInt(activity.intervalAny) * 1000);

        // 設定を保存
        Context context = activity.context;
        PreferenceHelper.putString(context, "intervalAny", String.valueOf(intervalInt));

        // Returning false reports the action as unhandled, so the editor's default handling of the
        // action still runs.
        return false;
    }
}
