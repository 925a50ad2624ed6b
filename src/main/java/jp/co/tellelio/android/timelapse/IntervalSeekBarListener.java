/*
 * Snaps the interval seek bar to eight fixed step values and keeps the interval button's label in
 * step with activity.intervalSetting. When the user lets go, the thumb is moved onto the snapped
 * value, the recorder interval is set and the setting is saved. At step 100 the free interval from
 * intervalAny is used instead.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.widget.Button;
import android.widget.SeekBar;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

/**
 * インターバルシークバーのリスナー
 * シークバーの状態が変化すると呼び出される。
 *
 */
final class IntervalSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;
    final SeekBar seekBar;

    IntervalSeekBarListener(MainActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user moves change the setting. Each range of progress maps to one step: 92 and
        // above give 100, 50 gives 57, 8 gives 14, and 7 or below give 0.
        if (fromUser) {
            // セット後のテキスト確認の処理を兼ねているので、
            // ユーザー操作のタイミングで。
            if (progress > 91) {
                activity.intervalSetting = 100;
            } else if (progress > 77) {
                activity.intervalSetting = 86;
            } else if (progress > 63) {
                activity.intervalSetting = 71;
            } else if (progress > 49) {
                activity.intervalSetting = 57;
            } else if (progress > 35) {
                activity.intervalSetting = 43;
            } else if (progress > 21) {
                activity.intervalSetting = 29;
            } else if (progress > 7) {
                activity.intervalSetting = 14;
            } else {
                activity.intervalSetting = 0;
            }
        }

        Button intervalButton = (Button) activity.findViewById(R.id.button_interval);
        // Runs for both user and programmatic changes, so the label also follows the snapping
        // setProgress call below.
        intervalButton.setText(activity.getIntervalLabel(activity.intervalSetting));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Moves the thumb onto the snapped step. This fires onProgressChanged with fromUser false, which
        // refreshes the label.
        this.seekBar.setProgress(activity.intervalSetting);
        // This call comes before the free-setting check, so at step 100 the later setInterval call
        // below overrides it.
        activity.recorder.setInterval(activity.getIntervalMillis());

        // 設定を保存
        Context context = activity.context;
        PreferenceHelper.putInt(context, "intervalSetting", activity.intervalSetting);

        // 自由設定の場合は、設定された値を使う
        if (activity.intervalSetting == 100) {
            // intervalAny is in seconds; for example, "30" gives 30000 ms.
            activity.recorder.setInterval(Integer.parseInt(activity.intervalAny) * 1000);
            activity.showProgressState(ProgressState.INTERVAL_ANY);
        }
    }
}
