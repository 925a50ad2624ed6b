/*
 * Writes a time value, formatted by the activity's timeFormat, into positionText. Being a Runnable
 * lets AddMusicSeekListener post the update to the UI thread.
 */
package jp.co.tellelio.android.timelapse;

final class ProgressTextRunnable implements Runnable {

    final AddMusicSeekListener owner;
    final int value;

    ProgressTextRunnable(AddMusicSeekListener owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        this.owner.activity.positionText.setText(this.owner.activity.timeFormat.format(value));
    }
}
