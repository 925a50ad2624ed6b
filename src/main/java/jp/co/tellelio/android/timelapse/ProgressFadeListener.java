/*
 * Ends the main screen's timed progress display: when the layer's fade-out finishes, the activity
 * is marked ready and the layer is hidden. The start, cancel and repeat callbacks do nothing.
 */
package jp.co.tellelio.android.timelapse;

import android.animation.Animator;
import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;

final class ProgressFadeListener implements Animator.AnimatorListener {
    final ProgressHandler handler;

    ProgressFadeListener(ProgressHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    /**
     * Runs only once the fade ends. Gone, the layer stops taking space and receiving
     * touches.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        // Undoes the setUiReady(false) that ProgressHandler applies on every progress tick.
        MainActivity.setUiReady(this.handler.activity, true);
        this.handler.activity.findViewById(R.id.dummyProgressLayer).setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
