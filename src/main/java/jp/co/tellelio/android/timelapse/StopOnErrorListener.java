/*
 * Stops recording from two callbacks: a stops for any reason except 291, and b stops only for
 * error code 3.
 */
package jp.co.tellelio.android.timelapse;

final class StopOnErrorListener implements com.google.android.a.a.m {
    final MainActivity activity;

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    StopOnErrorListener(MainActivity activity, byte b) {
        this(activity);
    }

    private StopOnErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int reason) {
        if (reason != 291) {
            MainActivity.stopRecording(this.activity);
        }
    }

    @Override
    public final void b(int errorCode) {
        if (errorCode == 3) {
            MainActivity.stopRecording(this.activity);
        }
    }
}
