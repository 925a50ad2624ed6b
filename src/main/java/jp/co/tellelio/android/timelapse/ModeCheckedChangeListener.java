/*
 * Reacts to the mode radio group: it notifies AppInfo first, then sets activity.recMode to 0 for
 * manual or 1 for auto and refreshes the recording UI for that mode. Manual mode closes the
 * interval panel if it is open. Auto mode may show a progress state when pictures exist, and then
 * prepares the recorder.
 */
package jp.co.tellelio.android.timelapse;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;

/**
 * モード選択用のチェックボタンのクリックリスナー
 */
final class ModeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    final MainActivity activity;

    ModeCheckedChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {

        AppInfo.onModeChanged();

        RadioButton checkedRb = (RadioButton) activity.findViewById(checkId);

        if (checkedRb.getId() == R.id.radio_manual) {
            // 手動モード
            activity.recMode = 0;
            if (activity.findViewById(R.id.interval_layout).getVisibility() == View.VISIBLE) {
                activity.toggleIntervalLayer();
            }
        } else if (checkedRb.getId() == R.id.radio_auto) {
            // 自動モード
            activity.recMode = 1;
            // This state is shown before prepareAutoMode runs.
            if (activity.hasPictures()) {
                activity.showProgressState(ProgressState.AUTO_MODE_WITH_PICTURES);
            }
            activity.recorder.prepareAutoMode();
        }

        // Runs for any checked id; an id matching neither button leaves recMode at its old value
        // and redraws the UI for that value.
        activity.updateRecordingUi(activity.recMode);
    }
}
