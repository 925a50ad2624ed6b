/*
 * Lists the kinds of action: verify, share, preview or other.
 */
package jp.co.tellelio.android.timelapse;

enum ActionType {
    VERIFY,
    SHARE,
    PREVIEW,
    OTHER,
}
