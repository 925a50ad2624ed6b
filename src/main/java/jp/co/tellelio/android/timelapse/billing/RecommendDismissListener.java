/*
 * Handles the dismiss button of the app recommendation dialog. It resets
 * recommend_app_launch_count_ plus the package name to 0 and, if finishOnDismiss is true, finishes
 * the host Activity.
 */
package jp.co.tellelio.android.timelapse.billing;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

public final class RecommendDismissListener implements DialogInterface.OnClickListener
{

    final RecommendAppPrompt prompt;

    public RecommendDismissListener(RecommendAppPrompt recommendAppPrompt)
    {
        this.prompt = recommendAppPrompt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        PreferenceHelper.putInt(prompt.context, "recommend_app_launch_count_" + prompt.packageName, 0);
        // The cast below requires the prompt's context to be an Activity.
        if (prompt.finishOnDismiss)
        {
            ((Activity) prompt.context).finish();
        }
    }
}
