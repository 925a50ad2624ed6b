/*
 * Names every state or prompt the camera screen can be in.
 */
package jp.co.tellelio.android.timelapse;

/**
 * The states and prompts of the camera screen.
 */
enum ProgressState {
    IDLE, RECORDING, READY, SAVING, ENCODING, PLAYING, COUNTING, INTERVAL_ANY, AUTO_MODE_WITH_PICTURES
}
