/*
 * Strips the audio track from the source video in the background with an ffmpeg command. Meanwhile
 * the activity is marked as processing and shows the processing state. When the command ends, the
 * flag is cleared, the mute copy becomes the video shown, and the add-music step continues.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.videokit.Videokit;

final class RemoveAudioTask extends AsyncTask {

    final AddMusicActivity activity;
    Context context;

    RemoveAudioTask(AddMusicActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        Videokit videokit = new Videokit();

        AppLogger.logDebugMessage("audio 削除 開始");
        // -y overwrites an existing output, -vcodec copy keeps the video stream without
        // re-encoding, and -an drops the audio.
        String cmd[] = {"ffmpeg", "-y", "-i", activity.sourceFilename, "-vcodec", "copy", "-an",
                activity.muteVideoPath};
        videokit.ffmpeg(cmd);
        AppLogger.logDebugMessage("audio 削除 終了");

        return 0;
    }

    @Override
    protected void onPostExecute(Object o) {

        activity.processing = false;
        activity.hideDialogs();

        activity.videoView.setVideoPath(activity.muteVideoPath);

        activity.onClickAddMusic(null);
    }

    @Override
    protected void onPreExecute() {
        activity.processing = true;
        activity.showDialogState(MusicMode.PROCESSING);
    }
}
