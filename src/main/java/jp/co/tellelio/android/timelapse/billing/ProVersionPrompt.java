/*
 * Settings holder for a pro-version upsell dialog, shared by BuyNowListener and
 * ProPromptDismissListener, which read its context, keySuffix and finishOnDismiss.
 */
package jp.co.tellelio.android.timelapse.billing;

import android.content.Context;

public class ProVersionPrompt
{
    private final String tag              = ProVersionPrompt.class.getSimpleName();

    public String        keySuffix;
    public Context       context;

    public boolean finishOnDismiss = true;
    public int launchThreshold = 2;
    public String title           = "";
    public String message         = "";

    private Object          onClickListener = null;

    public ProVersionPrompt(Context context, String applicationType)
    {
        this.context = context;
        // applicationType becomes the suffix of the launch-count preference key, so each type
        // keeps a separate counter.
        this.keySuffix = applicationType;
    }
}
