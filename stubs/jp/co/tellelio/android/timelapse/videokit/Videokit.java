/*
 * Stand-in for the app's native ffmpeg wrapper (a JNI library that is not here). Every command is
 * handed to Debian's ffmpeg program, run to its end; -nostdin and -y only keep it from waiting for
 * input. An MP4 written without a named video codec gets ffmpeg's MPEG-4 Part 2 encoder (mpeg4), which
 * honours the app's -qscale, as the wrapper's ffmpeg does; Debian's default, libx264, ignores it.
 * The wrapper's other job, the store key, is not supplied: getOriginalFreeKey
 * returns null, so no purchase signature verifies.
 */
package jp.co.tellelio.android.timelapse.videokit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Videokit {

    /** Runs ffmpeg with argv, whose first element is the program name; returns its exit code. */
    public int ffmpeg(String[] argv) {
        List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        command.add("-nostdin");
        command.add("-y");
        command.addAll(Arrays.asList(argv).subList(1, argv.length));
        if (argv[argv.length - 1].endsWith(".mp4") && !command.contains("-vcodec")) {
            command.addAll(command.size() - 1, Arrays.asList("-vcodec", "mpeg4"));
        }
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "videokit.log")).start();
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /** Runs ffmpeg with one argument a line. */
    public int run(String command) {
        return ffmpeg(command.split("\n"));
    }

    /** Writes the video as an animated GIF. */
    public int convertToGif(String input, String output) {
        return ffmpeg(new String[]{"ffmpeg", "-i", input,
                "-vf", "fps=10,scale=480:-1:flags=lanczos,split[a][b];[a]palettegen[p];[b][p]paletteuse",
                "-loop", "0", output});
    }

    public String getOriginalFreeKey() {
        return null;
    }
}
