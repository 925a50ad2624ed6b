/*
 * Saves one camera preview frame, passed as the first byte array, as a JPEG in the output
 * directory, working off the UI thread. The file is named from the current count of files there:
 * with 12 files present, the frame becomes EL000012.jpg, and that count is also written to the
 * activity's pictureCount. Frames from camera id 0, or taken in landscape, are encoded straight
 * from the preview format. Other frames are first decoded, turned 180 degrees and then compressed.
 * onPostExecute then counts the directory again on the UI thread and shows the total.
 */
package jp.co.tellelio.android.timelapse;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.Orientation;
import jp.co.tellelio.android.timelapse.util.YuvConverter;

final class PreviewFrameSaveTask extends AsyncTask<byte[], Void, Void> {
    final MainActivity activity;

    PreviewFrameSaveTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(byte[]... params) {
        FileOutputStream fos = null;
        FileOutputStream fos2 = null;
        try {
            // Parameters are read from the activity's camera on the background thread. If they
            // come back null, nothing is written and the task simply returns.
            Camera.Parameters cameraParameters = this.activity.camera.getParameters();
            if (cameraParameters != null) {
                Camera.Size previewSize = cameraParameters.getPreviewSize();
                this.activity.pictureCount = AppInfo.countFiles(OutputDirectory.getDirectory(this.activity.context));
                // The index comes from the count taken just before the file is created, so a
                // directory holding n files gets the new frame as index n.
                String fileName = String.format("EL%06d.jpg", this.activity.pictureCount);
                File pictureFile = new File(OutputDirectory.getDirectory(this.activity.context) + "/" + fileName);
                fos = new FileOutputStream(pictureFile);
                AppLogger.logDebugMessage("size w=" + previewSize.width + " h=" + previewSize.height);
                fos2 = new FileOutputStream(pictureFile);
                if (this.activity.cameraId == 0) {
                    YuvConverter.writeYuvToJpeg(params[0], cameraParameters.getPreviewFormat(), previewSize.width, previewSize.height, fos);
                } else if (this.activity.orientation == Orientation.LANDSCAPE) {
                    YuvConverter.writeYuvToJpeg(params[0], cameraParameters.getPreviewFormat(), previewSize.width, previewSize.height, fos);
                } else {
                    // Front camera in portrait: turn the frame upside down before saving
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180.0f);
                    Bitmap decodedBitmap = YuvConverter.decodeYuvToBitmap(params[0], cameraParameters.getPreviewFormat(), previewSize.width, previewSize.height);
                    // Applying the 180-degree matrix over the full width and height gives a new
                    // bitmap of the same size; passing true filters the resample.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
                    // This path compresses at JPEG quality 80 out of 100.
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    rotatedBitmap.recycle();
                }
                fos2.flush();
                fos2.close();
                AppLogger.logDebugMessage("onPictureTaken - wrote bytes: " + params.length + " to " + pictureFile.getAbsolutePath());
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // fos carries the JPEG bytes and is closed here on every path, including after an
            // exception, as is fos2.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos2 != null) {
                try {
                    fos2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the UI thread, which is why the label is set here and not in doInBackground. The
     * label shows a fresh file count, not pictureCount.
     */
    @Override
    protected final void onPostExecute(Void result) {
        ((TextView) this.activity.findViewById(R.id.pictureTakenCount)).setText(String.valueOf(AppInfo.countFiles(OutputDirectory.getDirectory(this.activity.context))));
    }

    /**
     * Nothing needs preparing on the UI thread before the save starts.
     */
    @Override
    protected final void onPreExecute() {
    }
}
