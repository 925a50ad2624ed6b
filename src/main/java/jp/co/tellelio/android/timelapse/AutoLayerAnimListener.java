/*
 * Keeps the auto-record radio button disabled while the auto-record layer animates, then
 * re-enables it and hides the record button and the layer once the animator ends. Cancel and
 * repeat need no handling, because a cancelled Animator still reports its end.
 */
package jp.co.tellelio.android.timelapse;

import android.animation.Animator;
import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;

/**
 * アニメーションリスナー
 * 自動記録レイヤーのアニメーション開始・終了時に呼び出される。
 *
 */
final class AutoLayerAnimListener implements Animator.AnimatorListener {

    final MainActivity activity;

    AutoLayerAnimListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // アニメーション開始時に自動記録ボタン無効化
        View radioButtonAuto = activity.findViewById(R.id.radio_auto);
        // Disabling the button while the layer animates stops it from being used again before the
        // layer is gone.
        radioButtonAuto.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // アニメーション終了時に自動記録ボタンを再度有効化
        activity.findViewById(R.id.radio_auto).setEnabled(true);

        // 撮影ボタンの非表示
        activity.findViewById(R.id.button_rec).setVisibility(View.GONE);

        // オーバーレイの非表示
        View fl = activity.findViewById(R.id.autoLayer);
        fl.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
