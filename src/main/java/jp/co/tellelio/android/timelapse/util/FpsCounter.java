/*
 * Measures frames per second. onFrame counts calls, and once at least a second has passed it
 * stores count per elapsed second in fps and starts a new window.
 */
package jp.co.tellelio.android.timelapse.util;

public final class FpsCounter {
	private volatile long lastTimeMillis;
	private volatile int frameCount;
	public volatile float fps;

	public FpsCounter() {
		lastTimeMillis = System.currentTimeMillis();
	}

	public void onFrame() {
		frameCount++;
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - lastTimeMillis >= 1000) {
			// For example, 45 frames over 1500 ms gives 30.0.
			fps = (float) (frameCount * 1000) / (currentTimeMillis - lastTimeMillis);
			lastTimeMillis = currentTimeMillis;
			frameCount = 0;
		}
	}
}
