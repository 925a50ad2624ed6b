/*
 * Lookup table sized to the ProcessState values: slot RUNNING-1 holds 1, slot DONE-1 holds 2, and
 * every other slot stays 0.
 */
package jp.co.tellelio.android.timelapse;

final class EnumOrdinalMap {
    static final int[] switchMap = new int[ProcessState.values().length];

    static {
        try {
            switchMap[ProcessState.RUNNING - 1] = 1;
        } catch(NoSuchFieldError e) {}
        try {
            switchMap[ProcessState.DONE - 1] = 2;
        } catch(NoSuchFieldError e) {}
    }
}
