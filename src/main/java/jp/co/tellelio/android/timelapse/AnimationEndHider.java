package jp.co.tellelio.android.timelapse;

import android.view.View;
import android.view.animation.Animation;

import jp.co.tellelio.android.timelapse.pro.R;

final class AnimationEndHider implements Animation.AnimationListener
{
    final MainActivity activity;

    AnimationEndHider(MainActivity mainActivity)
    {
        this.activity = mainActivity;
    }

    @Override public final void onAnimationRepeat(Animation animation)
    {}

    @Override public final void onAnimationStart(Animation animation)
    {}

    @Override public final void onAnimationEnd(Animation animation)
    {
        // The layer is hidden only once the animation ends, so it stays visible while animating.
        this.activity.findViewById(R.id.functionSelectLayer).setVisibility(View.GONE);
    }
}
