/*
 * Toggles ImportActivity's video on each touch down. The thumbnail is hidden, a playing video is
 * paused with the play button shown, and a paused one resumes with the button hidden.
 */
package jp.co.tellelio.android.timelapse;

import android.view.MotionEvent;
import android.view.View;

final class PlayerTouchListener implements View.OnTouchListener
{
    final ImportActivity activity;

    PlayerTouchListener(ImportActivity importActivity)
    {
        this.activity = importActivity;
    }

    @Override public final boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.activity.thumbnailView.setVisibility(View.GONE);
                if (this.activity.videoView.isPlaying())
                {
                    this.activity.playButton.setVisibility(View.VISIBLE);
                    ImportActivity.pausePlayback(this.activity);
                }
                else
                {
                    this.activity.playButton.setVisibility(View.GONE);
                    ImportActivity.resumePlayback(this.activity);
                }
                break;
        }
        // Returning true for every action consumes the event, so the rest of the gesture keeps
        // coming to this listener.
        return true;
    }
}
