/*
 * Handles a pick in the music list. The first row removes music, the last row opens the device
 * picker, and any row in between applies that track's path. A playing music player is always
 * released first, and the dialogs are hidden at the end.
 */
package jp.co.tellelio.android.timelapse;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import jp.co.tellelio.android.timelapse.media.MusicItem;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;

final class MusicListItemClickListener implements AdapterView.OnItemClickListener {

    final AddMusicActivity activity;

    MusicListItemClickListener(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {

        // Releasing before choosing a branch stops the old track whichever row is picked.
        if (activity.musicPlayer != null) {
            activity.musicPlayer.release();
            activity.hideBgmSeekArea();
        }

        if (position == 0) {
            // Without music, the video resumes alone and the button label goes back to adding
            // music.
            activity.clearMusic();
            activity.findViewById(R.id.bgmSeekArea).setVisibility(View.GONE);
            activity.videoView.start();

            AppInfo.logPath("" + activity.getCacheDir());

            Button button = (Button) activity.findViewById(R.id.button_add_music);
            button.setText(R.string.music_add);

        } else if (position == adapterView.getCount() - 1) {
            AddMusicActivity.pickMusicFromDevice(activity);

        } else {
            // Middle rows are MusicItem entries from the adapter.
            MusicItem musicItem = (MusicItem) adapterView.getItemAtPosition(position);
            activity.applySelectedMusic(musicItem.path);
        }

        activity.hideDialogs();
    }
}
