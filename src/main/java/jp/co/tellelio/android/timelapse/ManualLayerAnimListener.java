/*
 * Keeps the manual-record radio button disabled while the manual-record layer animates. When the
 * animator ends it re-enables the button and hides the take-picture button and the layer. A
 * cancelled Animator still reports its end, so cancel and repeat are left empty.
 */
package jp.co.tellelio.android.timelapse;

import android.animation.Animator;
import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;

/**
 * アニメーションリスナー
 * 手動記録レイヤーのアニメーション開始・終了時に呼び出される。
 */
final class ManualLayerAnimListener implements Animator.AnimatorListener {

    final MainActivity activity;

    ManualLayerAnimListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {

        // アニメーション開始時に手動記録ボタン無効化
        View radioButtonManual = activity.findViewById(R.id.radio_manual);
        // Blocks switching to manual mode again until the layer has finished animating.
        radioButtonManual.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // アニメーション終了時に手動記録ボタンを再度有効化
        activity.findViewById(R.id.radio_manual).setEnabled(true);

        // 手動記録ボタンの非表示
        activity.findViewById(R.id.button_takenPic).setVisibility(View.GONE);

        // オーバーレイの非表示
        View fl = activity.findViewById(R.id.manualLayer);
        // The layer is hidden only here, so it stays visible for the whole animation.
        fl.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
