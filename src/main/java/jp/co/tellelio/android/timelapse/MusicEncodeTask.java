package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.text.SimpleDateFormat;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.videokit.Videokit;

final class MusicEncodeTask
  extends AsyncTask
{
  final AddMusicActivity activity;
  Context context;
  
  MusicEncodeTask(AddMusicActivity activity, Context context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    long now = System.currentTimeMillis();
    // Timestamps resolve to the second, so output names are unique only per second.
    String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(now);
    String outputPath = SettingsActivity.getMovieFolder(this.context) + "/EasyLapse_" + timestamp + ".mp4";
    AppLogger.logDebugMessage("encoding start");
    // Message 0 starts the progress ticker in EncodeProgressHandler, which adds progressStep every
    // 180 ms until 97.
    this.activity.encodeProgressHandler.sendEmptyMessage(0);
    // A failed cut (mixMusicToCache has shown why) ends the task with nothing encoded.
    if (!this.activity.mixMusicToCache()) {
      return Integer.valueOf(-1);
    }
    // The expected encoding time sets the progress increment per tick for the encode progress bar
    double expectedSeconds = this.activity.videoDurationMillis / 1000.0D / 231.0D * 150.28D;
    // Example: videoDurationMillis 231000 gives expectedSeconds = 150.28, so each tick adds
    // 0.18 / 150.28 * 100 * 0.95, about 0.114.
    this.activity.progressStep = (0.18D / expectedSeconds * 100.0D * 0.95D);
    String mp3Path = this.activity.getCacheDir() + "/mix_music.mp3";
    String m4aPath = this.activity.getCacheDir() + "/mix_music.m4a";
    Videokit videokit = new Videokit();
    // The m4a step is skipped when a converted file is already cached. Both cache files are
    // deleted below, so this normally runs once per encode.
    if ((this.activity.hasMusic) && (!AppInfo.fileExists(m4aPath)))
    {
      AppLogger.logDebugMessage("MUSIC作成開始\n" + mp3Path + "\n" + m4aPath + "\n");
      // Videokit.run takes the whole command as one string, one token per line.
      String inputArgs = "ffmpeg\n" + "-i\n" + mp3Path + "\n";
      String commandArgs = inputArgs + "-strict\nexperimental\n";
      videokit.run(commandArgs + m4aPath);
      AppLogger.logDebugMessage("MUSIC作成完了");
    }
    if (this.activity.hasMusic)
    {
      AppLogger.logDebugMessage("動画+MUSIC 結合開始 " + this.activity.muteVideoPath);
      // Both streams are copied without re-encoding, so the output keeps the video and m4a codecs.
      videokit.ffmpeg(new String[] { "ffmpeg", "-i", this.activity.muteVideoPath, "-i", m4aPath, "-vcodec", "copy", "-acodec", "copy", outputPath });
      AppLogger.logDebugMessage("動画+MUSIC 結合完了");
    }
    AppInfo.deleteFile(mp3Path);
    AppInfo.deleteFile(m4aPath);
    AppLogger.logDebugMessage("encoding end");
    // EncodeProgressHandler reads this path when it handles message 3.
    this.activity.encodedMoviePath = outputPath;
    return Integer.valueOf(0);
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    if (Integer.valueOf(-1).equals(result)) {
      // Nothing was made: the overlay closes and the screen stays for another choice.
      this.activity.encodeProgressHandler.removeMessages(1);
      this.activity.findViewById(R.id.processingLayer).setVisibility(View.GONE);
      this.activity.setControlsEnabled(true);
    } else {
      // Message 2 stops the ticker and runs the bar up to 100 before closing the overlay.
      this.activity.encodeProgressHandler.sendEmptyMessage(2);
    }
    this.activity.processing = false;
  }
  
  @Override
  protected final void onPreExecute()
  {
    this.activity.processing = true;
    // processing is set first so it is already true while the overlay is shown.
    // The video's length in ms sets the progress step in doInBackground.
    this.activity.videoDurationMillis = this.activity.videoView.getDuration();
    this.activity.encodeProgress.setProgress(0);
    this.activity.encodeProgress.setBottomText(this.activity.getString(R.string.encode_processing));
    this.activity.findViewById(R.id.processingLayer).setVisibility(View.VISIBLE);
    this.activity.setControlsEnabled(false);
  }
}
