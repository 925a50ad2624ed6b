/*
 * Plain int constants for which review dialog is shown; 0 means none.
 */
package jp.co.tellelio.android.timelapse;

/**
 * The dialogs of the review screen.
 */
final class DialogType {
    static final int NONE = 0;
    static final int CONFIRM = 1;
    static final int PROGRESS = 2;
}
