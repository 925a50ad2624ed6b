/*
 * Sets the preview's music position label to the position captured when PreviewSeekBarListener
 * posted it, formatted with the activity's timeFormat.
 */
package jp.co.tellelio.android.timelapse;

final class SeekTimeUpdater implements Runnable {
    final PreviewSeekBarListener listener;
    final int position;

    SeekTimeUpdater(PreviewSeekBarListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void run() {
        this.listener.activity.musicPositionView.setText(this.listener.activity.timeFormat.format(Integer.valueOf(this.position)));
    }
}
