/*
 * The two screen orientations that OrientationHelper picks and animates views to.
 */
package jp.co.tellelio.android.timelapse.util;

/**
 * 画面の向き
 *
 */
public enum Orientation {
	LANDSCAPE, PORTRAIT
}
