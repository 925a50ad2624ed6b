/*
 * Int codes for the add-music screen's dialogs; IDLE, 0, means no dialog is shown.
 */
package jp.co.tellelio.android.timelapse;

/**
 * The dialogs of the add-music screen.
 */
final class MusicMode {
    static final int IDLE = 0;
    static final int DOWNLOAD = 1;
    static final int MUSIC_LIST = 2;
    static final int PROCESSING = 3;
}
