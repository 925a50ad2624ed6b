package jp.co.tellelio.android.timelapse;

/**
 * Maps each ProgressState constant to a 1-based index. If a constant is missing at run time, the
 * NoSuchFieldError is swallowed and that slot stays 0.
 */
final class StateIndexMap {
    static final int[] stateIndex = new int[ProgressState.values().length];

    static {
        try {
            stateIndex[ProgressState.IDLE - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.RECORDING - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.READY - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.SAVING - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.ENCODING - 1] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.PLAYING - 1] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateIndex[ProgressState.COUNTING - 1] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
