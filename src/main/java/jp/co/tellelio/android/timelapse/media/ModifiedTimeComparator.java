/*
 * A Comparator that sorts VideoItems by lastModified, newest first.
 */
package jp.co.tellelio.android.timelapse.media;

import java.util.Comparator;

/**
 * Orders movies newest first.
 */
public final class ModifiedTimeComparator implements Comparator<VideoItem> {

	@Override
	public int compare(VideoItem lhs, VideoItem rhs) {
		// The arguments are swapped to get descending order: lhs 200 and rhs 100 give a negative
		// value, so the newer lhs sorts first. Long.compare avoids the overflow that subtracting
		// and casting to int could cause.
		return Long.compare(rhs.lastModified, lhs.lastModified);
	}
}
