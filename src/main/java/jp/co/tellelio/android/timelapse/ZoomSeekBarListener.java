package jp.co.tellelio.android.timelapse;

import android.widget.SeekBar;

/**
 * Sends every seek bar progress value straight to the recorder as the zoom level. This includes
 * changes made from code, since fromUser is not checked.
 */
final class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;

    ZoomSeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int zoomLevel, boolean fromUser) {
        // The recorder may still be null when the bar first reports progress, and such calls are
        // skipped.
        if ( activity.recorder != null) {
            activity.recorder.setZoom(zoomLevel);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
