/*
 * Runs when a media scan of the saved movie finishes. It keeps the scanned Uri on VerifyActivity
 * and fills ContentValues with the path, timestamps and the video metadata read by
 * MediaMetadataRetriever. It then inserts them as a row into the external video table of
 * MediaStore. A metadata failure only shortens the row; the insert always happens.
 */
package jp.co.tellelio.android.timelapse;

import android.content.ContentResolver;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.tellelio.android.timelapse.util.AppLogger;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final VerifyActivity activity;
    
    MediaScanListener(VerifyActivity verifyActivity) {
        activity = verifyActivity;
    }

    public final void onScanCompleted(String path, Uri uri) {
        activity.mUri = uri;
        AppLogger.logDebugMessage("Scan completed:" + path + " uri=" + activity.mUri);
        MediaMetadataRetriever mediametadataretriever = new MediaMetadataRetriever();
        ContentResolver contentresolver = activity.getContentResolver();
        android.content.ContentValues contentvalues = new android.content.ContentValues();
        try {
            // Defaults go in first so that they survive if reading the file throws part way;
            // mime_type is later overwritten with the value read from the file.
            contentvalues.put("_data", path);
            contentvalues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            contentvalues.put("date_added", Long.valueOf(System.currentTimeMillis()));
            contentvalues.put("mime_type", "video/mp4");
            contentvalues.put("isprivate", Integer.valueOf(0));
            contentvalues.put("artist", "");
            mediametadataretriever.setDataSource(path);
            String width = mediametadataretriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediametadataretriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            AppLogger.logDebugMessage("video size=" + width + "x" + height);
            contentvalues.put("mime_type", mediametadataretriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
            AppLogger.logDebugMessage("video mime=" + mediametadataretriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
            // Integer.parseInt throws NumberFormatException when no duration is found. That lands
            // in the RuntimeException handler and leaves resolution, width and height out of the
            // row.
            contentvalues.put("duration", Integer.valueOf(Integer.parseInt(mediametadataretriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
            contentvalues.put("resolution", width + "x" + height);
            contentvalues.put("width", width);
            contentvalues.put("height", height);
        } catch(RuntimeException runtimeexception) {
        	AppLogger.logErrorMessage("Can't get metadata from the file. Looks like it is corrupted.");
        }
        try {
            // Released whether or not the metadata reads succeeded; the insert below still runs
            // after a failed release.
            mediametadataretriever.release();
        } catch(java.io.IOException ioexception) {
            ioexception.printStackTrace();
        }
        contentresolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentvalues);
    }
}
