package jp.co.tellelio.android.timelapse.widget;

/**
 * Told what the user does on a TrimView. Times are in milliseconds.
 */
public interface TrimBarListener {

	/** The playhead was let go. */
	void onTrackingStopped();

	/** The playhead is being dragged to positionMs. */
	void onPositionChanged(int positionMs);

	/** A trim handle is being dragged; positionMs is where that handle is. */
	void onTrimChanged(int positionMs, int trimStartMs, int trimEndMs);

	/** A trim handle was let go. */
	void onTrimFinished();
}
