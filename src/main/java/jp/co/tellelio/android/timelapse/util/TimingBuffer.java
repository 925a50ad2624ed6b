/*
 * Timing state spread over one second: size int sample slots, and intervalNanos, which is one
 * second divided evenly by size.
 */
package jp.co.tellelio.android.timelapse.util;

import java.util.concurrent.TimeUnit;

public final class TimingBuffer {
	public static long NANOS_PER_SECOND = TimeUnit.SECONDS.toNanos(1);
	public static long NANOS_PER_MILLI = TimeUnit.MILLISECONDS.toNanos(1);

	public int[] samples;
	public int size;
	public long totalNanos;
	public int index;
	public long lastFrameNanos;
	public long startNanos;
	public long intervalNanos;

	public TimingBuffer(int size) {
		this.size = size;
		samples = new int[size];
		index = 0;

		startNanos = System.nanoTime();
		// For size 60, 1,000,000,000 / 60 is floored to 16,666,666 ns.
		intervalNanos = (long) Math.floor((double) NANOS_PER_SECOND / size);
	}
}
