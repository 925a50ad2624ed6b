/*
 * Receives surface readiness, the saved frame count and the elapsed movie time in milliseconds.
 */
package jp.co.tellelio.android.timelapse.preview;

public interface StateListener {

	public void onReadyChanged(boolean isReady);

	public void onFrameCountChanged(int frameCount);

	public void onElapsedChanged(long elapsedTime);
}
