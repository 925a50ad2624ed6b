/*
 * Dialog click handler that takes the user from a pro-version prompt to the in-app purchase
 * screen. It starts BillingActivity from the Context stored on the ProVersionPrompt it was built
 * with.
 */
package jp.co.tellelio.android.timelapse.billing;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.tellelio.android.timelapse.inAppBilling.BillingActivity;

public final class BuyNowListener implements DialogInterface.OnClickListener
{

    final ProVersionPrompt prompt;

    public BuyNowListener(ProVersionPrompt proVersionPrompt)
    {
        this.prompt = proVersionPrompt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The pressed button index is ignored, so any button this listener is attached to opens
        // the billing screen.
        Intent inappBillingActivity = new Intent().setClass(prompt.context, BillingActivity.class);
        prompt.context.startActivity(inappBillingActivity);
    }
}
