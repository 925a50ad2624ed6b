/*
 * A plain holder for one music entry; its fields are public and set directly.
 */
package jp.co.tellelio.android.timelapse.media;

/**
 * One row of the music list: a title, a description (the artist), the music file and its artwork.
 */
public final class MusicItem {

	public String title;
	public String description;
	public String path;
	public String imagePath;
}
