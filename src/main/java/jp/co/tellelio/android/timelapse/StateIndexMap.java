/*
 * Builds a lookup from each ProgressState ordinal to a fixed number from 1 to 7, with IDLE as 1
 * and COUNTING as 7.
 */
package jp.co.tellelio.android.timelapse;

final class StateIndexMap {
    /**
     * The array is sized by the enum's constant count, and any constant not assigned below keeps
     * 0.
     */
    static final int[] stateIndex = new int[ProgressState.values().length];

    static {
        // Each assignment has its own catch, so a constant missing at run time leaves its slot at
        // 0 without stopping the others.
        try {
            stateIndex[ProgressState.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.RECORDING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.READY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.SAVING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.ENCODING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.PLAYING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.COUNTING.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
