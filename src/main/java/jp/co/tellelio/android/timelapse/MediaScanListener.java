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

    public final void onScanCompleted(String s, Uri uri) {
        activity.mUri = uri;
        AppLogger.logDebugMessage((new StringBuilder()).append("Scan completed:").append(s).append(" uri=").append(activity.mUri).toString());
        MediaMetadataRetriever mediametadataretriever = new MediaMetadataRetriever();
        ContentResolver contentresolver = activity.getContentResolver();
        android.content.ContentValues contentvalues = new android.content.ContentValues();
        try {
            contentvalues.put("_data", s);
            contentvalues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            contentvalues.put("date_added", Long.valueOf(System.currentTimeMillis()));
            contentvalues.put("mime_type", "video/mp4");
            contentvalues.put("isprivate", Integer.valueOf(0));
            contentvalues.put("artist", "");
            mediametadataretriever.setDataSource(s);
            String s1 = mediametadataretriever.extractMetadata(18);
            String s2 = mediametadataretriever.extractMetadata(19);
            AppLogger.logDebugMessage((new StringBuilder()).append("video size=").append(s1).append("x").append(s2).toString());
            contentvalues.put("mime_type", mediametadataretriever.extractMetadata(12));
            AppLogger.logDebugMessage((new StringBuilder()).append("video mime=").append(mediametadataretriever.extractMetadata(12)).toString());
            contentvalues.put("duration", Integer.valueOf(Integer.parseInt(mediametadataretriever.extractMetadata(9))));
            contentvalues.put("resolution", (new StringBuilder()).append(s1).append("x").append(s2).toString());
            contentvalues.put("width", s1);
            contentvalues.put("height", s2);
        } catch(RuntimeException runtimeexception) {
        	AppLogger.logErrorMessage("Can't get metadata from the file. Looks like it is corrupted.");
        }
        try {
            mediametadataretriever.release();
        } catch(java.io.IOException ioexception) {
            ioexception.printStackTrace();
        }
        contentresolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentvalues);
    }
}
