/*
 * Final export stage, started by ImageCopyTask: on a worker thread it turns the numbered JPEG
 * frames into an MP4 with Videokit's ffmpeg, adding music when the activity can produce a mix. The
 * video is first written without audio to a temp file. It is then either muxed with the music into
 * the output file or copied there, and the intermediate audio and video files are deleted. The
 * activity's progressHandler is sent message 0 when encoding starts and message 2 when it ends,
 * and moviePath holds the result.
 */
package jp.co.tellelio.android.timelapse;

import android.os.AsyncTask;
import android.view.View;

import java.text.SimpleDateFormat;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.Orientation;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.videokit.Videokit;

final class VideoEncodeTask extends AsyncTask<Void, Integer, Integer> {

    final PreviewActivity activity;

    VideoEncodeTask(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        this.activity.busy = true;
        this.activity.setControlsEnabled(false);
        this.activity.arcProgress.setProgress(0);
        this.activity.arcProgress.setBottomText(this.activity.getString(R.string.encode_processing));
        this.activity.findViewById(R.id.processingLayer).setVisibility(View.VISIBLE);
    }

    @Override
    protected final Integer doInBackground(Void... params) {
        long currentTimeMillis = System.currentTimeMillis();
        // One timestamp names both the temp file and the final file, so the two outputs of a run
        // pair up.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(currentTimeMillis);
        String fileFormat = OutputDirectory.getDirectory(this.activity.appContext) + "/";
        int fileFormatDivisor = this.activity.seekValue / 2;
        // Thinned-out or reversed frames were copied to the "sEL" sequence beforehand.
        fileFormat = fileFormat + (fileFormatDivisor > 1 || this.activity.reverseMode ? "sEL%06d.jpg" : "EL%06d.jpg");
        String outputPath = SettingsActivity.getMovieFolder(this.activity.appContext);
        String outputFileName = outputPath + "/EasyLapse_verify_" + timestamp + ".mp4";
        String tempFileName = outputPath + "/EasyLapse_" + timestamp + "_temp.mp4";
        AppLogger.logDebugMessage("encoding start");
        this.activity.progressHandler.sendEmptyMessage(0);
        boolean hasMusic = false;
        // createMixMusicFile is tried only when a clip was loaded. If it returns false, the export
        // is silent with durationMillis 210; otherwise durationMillis is 540.
        if (this.activity.clipper == null || !this.activity.createMixMusicFile()) {
            this.activity.durationMillis = 210;
        } else {
            hasMusic = true;
            this.activity.durationMillis = 540;
        }
        String mp3FileName = this.activity.getCacheDir() + "/mix_music.mp3";
        String m4aFileName = this.activity.getCacheDir() + "/mix_music.m4a";
        Videokit videokit = new Videokit();
        // The mp3 mix is converted to m4a through newline-separated arguments, unless a non-empty
        // m4a already exists. "-strict experimental" permits ffmpeg's experimental AAC encoder.
        if (hasMusic && !AppInfo.isNonEmptyFile(m4aFileName)) {
            CharSequence query = "ffmpeg\n" + "-i\n" + mp3FileName + "\n";
            videokit.run((query + "-strict\nexperimental\n") + m4aFileName);
        }
        String fpsString = Integer.toString(OutputDirectory.getFrameRate());
        String[] argv;
        // Only a LANDSCAPE request keeps the frames as shot; any other orientation adds
        // transpose=1, a 90° clockwise turn.
        if (this.activity.requestedOrientation == Orientation.LANDSCAPE) {
            AppLogger.logDebugMessage("LANDSCAPE");
            argv = new String[9];
            argv[0] = "ffmpeg";
            argv[1] = "-r";
            argv[2] = fpsString;
            argv[3] = "-i";
            argv[4] = fileFormat;
            argv[5] = "-qscale";
            argv[6] = SettingsActivity.getVideoQualityScale(this.activity.appContext);
            // -an writes no audio track, so the music pass can add one by stream copy.
            argv[7] = "-an";
            argv[8] = tempFileName;
            videokit.ffmpeg(argv);
        } else {
            AppLogger.logDebugMessage("PORTRAIT");
            argv = new String[11];
            argv[0] = "ffmpeg";
            argv[1] = "-r";
            argv[2] = fpsString;
            argv[3] = "-i";
            argv[4] = fileFormat;
            argv[5] = "-vf";
            argv[6] = "transpose=1";
            argv[7] = "-qscale";
            argv[8] = SettingsActivity.getVideoQualityScale(this.activity.appContext);
            argv[9] = "-an";
            argv[10] = tempFileName;
            videokit.ffmpeg(argv);
        }
        if (hasMusic) {
            // Both streams are copied without re-encoding, so this pass is quick and loses no
            // quality.
            videokit.ffmpeg(new String[]{"ffmpeg", "-i", tempFileName, "-i", m4aFileName, "-vcodec", "copy", "-acodec", "copy", outputFileName});
        } else {
            AppInfo.copyFile(tempFileName, outputFileName);
        }
        // Intermediate files are removed whichever branch ran, leaving only outputFileName.
        AppInfo.deleteFile(mp3FileName);
        AppInfo.deleteFile(m4aFileName);
        AppInfo.deleteFile(tempFileName);
        AppLogger.logDebugMessage("encoding end");
        this.activity.moviePath = outputFileName;
        return 0;
    }

    @Override
    protected final void onPostExecute(Integer result) {
        this.activity.progressHandler.sendEmptyMessage(2);
        this.activity.busy = false;
    }
}
