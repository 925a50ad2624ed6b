/*
 * Sets MainActivity's interval layout to the visibility given at construction once an Animator
 * finishes; the start, repeat and cancel callbacks do nothing.
 */
package jp.co.tellelio.android.timelapse;

import android.animation.Animator;

import jp.co.tellelio.android.timelapse.pro.R;

// アニメーション終了時に表示状態を設定する
final class AnimatorVisibilityListener implements Animator.AnimatorListener
{
    final int visibility;
    final MainActivity activity;

    AnimatorVisibilityListener(MainActivity mainActivity, int visibility)
    {
        this.activity = mainActivity;
        this.visibility = visibility;
    }

    @Override public final void onAnimationRepeat(Animator animation)
    {}

    @Override public final void onAnimationCancel(Animator animation)
    {}

    @Override public final void onAnimationStart(Animator animation)
    {}

    /**
     * Animator.cancel() is followed by onAnimationEnd as well, so a cancelled animation still
     * applies the stored visibility.
     */
    @Override public final void onAnimationEnd(Animator animation)
    {
        this.activity.findViewById(R.id.interval_layout).setVisibility(this.visibility);
    }
}
