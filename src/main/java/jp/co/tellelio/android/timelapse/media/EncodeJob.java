/*
 * Describes one job that turns part of an imported video into frames. Its fields are public, are
 * set directly, and hold times as text.
 */
package jp.co.tellelio.android.timelapse.media;

/**
 * What an imported video's trimmed part is turned into frames with. Times are in seconds.
 */
public final class EncodeJob {

	public String outputDir;
	public String sourceName;
	public String sourcePath;
	public String startTime;
	public String endTime;
	public String duration;
	public int seekPosition;
	/** 0 when the video is portrait, 1 otherwise. */
	public int orientation;
	/** 0 normal, 1 slow motion. */
	public int encodeMode;
}
