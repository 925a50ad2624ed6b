/*
 * Counts calls to count() and recomputes calls per second whenever at least a second has passed.
 */
package jp.co.tellelio.android.timelapse.util;

public class FrameRate {

    private volatile int count;

    private volatile long basetime;

    private volatile float framerate;

    public FrameRate() {
        count = 0;
        basetime = System.currentTimeMillis();
    }

    public float getFrameRate() {
        return framerate;
    }

    public void count() {
        count++;
        long now = System.currentTimeMillis();
        if (now - basetime >= 1000) {
            // Example: 45 calls over 1500 ms give 30.0. getFrameRate returns 0 until the first
            // window closes.
            framerate = count * 1000 / (float) (now - basetime);
            basetime = now;
            count = 0;
        }
    }
}
