/*
 * Dialog handler for closing a pro-version prompt. It resets the prompt's launch counter, stored
 * under proversion_launch_count_ plus the prompt's keySuffix, to 0, then finishes the host screen
 * when finishOnDismiss is set.
 */
package jp.co.tellelio.android.timelapse.billing;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

public final class ProPromptDismissListener implements DialogInterface.OnClickListener
{
    final ProVersionPrompt prompt;

    public ProPromptDismissListener(ProVersionPrompt proVersionPrompt)
    {
        this.prompt = proVersionPrompt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        PreferenceHelper.putInt(prompt.context, "proversion_launch_count_" + prompt.keySuffix, 0);
        // The cast below requires the prompt's context to be an Activity.
        if (prompt.finishOnDismiss)
        {
            ((Activity) prompt.context).finish();
        }
    }
}
