/*
 * Fades a view's alpha from one value to another over the given milliseconds, starting at once;
 * the shorter overload attaches no listener.
 */
package jp.co.tellelio.android.timelapse.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public final class AnimationHelper {
	public static void animateAlpha(View view, float from, float to, long duration) {
		animateAlpha(view, from, to, duration, null);
	}

	public static void animateAlpha(View view, float from, float to, long duration, Animator.AnimatorListener listener) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", from, to);
		oa.setStartDelay(0);
		oa.setDuration(duration);
		// A null listener is skipped, so callers need not supply one.
		if (listener != null) {
			oa.addListener(listener);
		}
		oa.start();
	}
}
