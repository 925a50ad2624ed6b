/*
 * Pairs a saved movie's path with its last-modified time, which ModifiedTimeComparator sorts on.
 */
package jp.co.tellelio.android.timelapse.media;

/**
 * A saved movie: its path and when it was last modified.
 */
public final class VideoItem {

	public String path;
	public long lastModified;

	public VideoItem(String path, long lastModified) {
		this.path = path;
		this.lastModified = lastModified;
	}

	@Override
	public String toString() {
		// Printing the item shows only its path.
		return path;
	}
}
