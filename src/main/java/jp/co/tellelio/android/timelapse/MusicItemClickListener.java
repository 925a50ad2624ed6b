/*
 * Handles a tap in the music list dialog. Any current player is released first, so only one track
 * holds audio resources. The choice is then applied and the dialog hidden.
 */
package jp.co.tellelio.android.timelapse;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import jp.co.tellelio.android.timelapse.media.MusicItem;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.pro.R;

final class MusicItemClickListener implements AdapterView.OnItemClickListener {

    final PreviewActivity activity;

    MusicItemClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    // The first entry means no music, the last one opens an external picker.
    @Override
    public final void onItemClick(AdapterView parent, View view, final int position, long id) {
        // clearMediaPlayer runs after release, so the activity no longer points at the released
        // player.
        if (this.activity.mediaPlayer != null) {
            this.activity.mediaPlayer.release();
            this.activity.clearMediaPlayer();
        }
        // Position 0 restores the add-music button label, so no track appears chosen.
        if (position == 0) {
            AppInfo.logPath("" + this.activity.getCacheDir());
            ((Button) this.activity.findViewById(R.id.button_add_music)).setText(R.string.music_add);
        } else if (position == parent.getCount() - 1) {
            this.activity.pickMusicFile();
        } else {
            MusicItem musicItem = (MusicItem) parent.getItemAtPosition(position);
            this.activity.loadMusic(musicItem.path);
        }
        this.activity.hideDialogs();
    }
}
