/*
 * Turns user moves of the exposure seek bar into camera exposure compensation and shows the
 * resulting EV text in the activity. The bar runs in reverse: the value is maxOffset minus
 * progress, clamped to the range between minOffset and maxOffset, and then written into
 * activity.camera's parameters. Progress changes made from code are ignored.
 */
package jp.co.tellelio.android.timelapse;

import android.hardware.Camera;
import android.widget.SeekBar;

import java.math.BigDecimal;

final class ExposureSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;

    final int maxOffset;
    final int minOffset;

    ExposureSeekBarListener(MainActivity activity, int maxOffset, int minOffset) {
        this.activity = activity;
        this.maxOffset = maxOffset;
        this.minOffset = minOffset;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // ユーザ操作時のみ値を変更する。
        if (fromUser) {
            // With maxOffset 12, progress 0 gives 12 and progress 24 gives -12, so the left end of
            // the bar is the highest compensation.
            int evValue = (progress - this.maxOffset) * (-1);

            // 有効範囲を超えないように値を調整
            if (evValue > this.maxOffset) {
                evValue = this.maxOffset;
            } else if (evValue < this.minOffset) {
                evValue = this.minOffset;
            }

            Camera.Parameters parameters = activity.camera.getParameters();

            if (null != parameters) {
                parameters.setExposureCompensation(evValue);
                activity.camera.setParameters(parameters);

                // 露出補正値(EV)
                float rateY = evValue * parameters.getExposureCompensationStep();

                // 小数点以下1桁に切り捨てて表示
                BigDecimal div = new BigDecimal(rateY).setScale(1, BigDecimal.ROUND_DOWN);
                activity.evValueText.setText(String.valueOf(div));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
