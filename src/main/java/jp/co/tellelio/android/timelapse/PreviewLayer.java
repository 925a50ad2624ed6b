/*
 * Int codes for the preview screen's two layers: the preview is 0 and the music picker is 1.
 */
package jp.co.tellelio.android.timelapse;

/**
 * The layers of the preview screen: the playback controls or the music start picker.
 */
final class PreviewLayer {
    static final int LAYER_PREVIEW = 0;
    static final int LAYER_ADD_MUSIC = 1;
}
