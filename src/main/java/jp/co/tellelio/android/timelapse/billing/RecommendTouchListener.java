package jp.co.tellelio.android.timelapse.billing;

import android.support.v7.app.AlertDialog;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public final class RecommendTouchListener implements View.OnTouchListener
{

    final RecommendAppPrompt prompt;
    final AlertDialog dialog;

    public RecommendTouchListener(RecommendAppPrompt recommendAppPrompt, AlertDialog dialog)
    {
        this.prompt = recommendAppPrompt;
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        // No MotionEvent action is checked, so whichever touch event arrives first starts the
        // store page.
        prompt.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="
                + prompt.packageName)));
        dialog.dismiss();
        // Returning false leaves the event unconsumed for other handlers.
        return false;
    }
}
