/*
 * When the completion callback fires, posts a RefreshRunnable to MainActivity's mainHandler so
 * dialogs are hidden on that handler's thread.
 */
package jp.co.tellelio.android.timelapse;

import jp.co.tellelio.android.timelapse.util.CompletionCallback;

final class RefreshCallback implements CompletionCallback
{
    final MainActivity activity;


    RefreshCallback(MainActivity mainActivity)
    {
        this.activity = mainActivity;
    }


    @Override
    public final void onComplete()
    {
        activity.mainHandler.post(new RefreshRunnable(this));
    }
}
