/*
 * Runs on MainActivity's handler and hides the activity's dialogs through the callback's activity
 * reference.
 */
package jp.co.tellelio.android.timelapse;

final class RefreshRunnable implements Runnable
{
    final RefreshCallback parent;


    RefreshRunnable(RefreshCallback refreshCallback)
    {
        this.parent = refreshCallback;
    }


    @Override
    public final void run()
    {
        this.parent.activity.hideDialogs();
    }
}
