/*
 * Int codes for the preview screen's dialogs, with NONE as 0. Each value is distinct, so one int
 * field can hold whichever dialog is current.
 */
package jp.co.tellelio.android.timelapse;

/**
 * The dialogs of the preview screen.
 */
final class PreviewDialogState {
    static final int NONE = 0;
    static final int CONFIRM_DELETE = 1;
    static final int MUSIC_DOWNLOAD = 2;
    static final int MUSIC_LIST = 3;
    static final int EDIT_FPS_INFO = 4;
    static final int PROGRESS = 5;
}
