package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

import jp.co.tellelio.android.timelapse.util.AppInfo;

/**
 * シーク終了時に呼ばれるリスナー
 */
final class MusicSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    final AddMusicActivity activity;

    MusicSeekCompleteListener(AddMusicActivity activity) {
        this.activity = activity;
    }

    /**
     * Music starts only once its seek finishes. The video is rewound at that same moment so both
     * begin together. startSeconds is the position the seek actually reached.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        activity.startSeconds = AppInfo.toSeconds(activity.musicPlayer.getCurrentPosition());

        // 音楽の再生を開始
        activity.musicPlayer.start();

        // 動画ビューの位置を同時に先頭に変更
        activity.videoView.seekTo(0);
    }
}
