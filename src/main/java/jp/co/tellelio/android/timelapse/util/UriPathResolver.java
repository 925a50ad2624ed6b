/*
 * Turns a content or file Uri into a filesystem path string, or null when none can be found. From
 * KitKat on, document Uris are resolved by authority: external storage builds the path directly,
 * downloads and media query the provider's _data column, and Drive yields a fixed marker. Other
 * content Uris query _data, and file Uris return their path.
 */
package jp.co.tellelio.android.timelapse.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public final class UriPathResolver {
	/** URIを調べてパスを返す */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getPathFromUri(Context context, Uri uri)
	{
		String filePath = null;
		final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		// Only document Uris on KitKat or later take this branch; a document Uri with an unlisted
		// authority returns null.
		if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
			String documentId = null;
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
            {
            	documentId = DocumentsContract.getDocumentId(uri);
            	// A primary id such as "primary:DCIM/a.jpg" becomes the external storage directory
            	// plus "/DCIM/a.jpg".
            	String[] split = documentId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                		// dirs[1] is this app's directory on the second external volume. Without one,
                		// as when the card is removed, the path is unknown and null is returned.
                		File[] dirs = context.getExternalFilesDirs(null);
                		if (dirs != null && dirs.length > 1 && dirs[1] != null) {
                			filePath = dirs[1].toString();
                		} else {
                			return null;
                		}
                	// 2番目の外部ストレージのパスから「Android」より前の部分を取り出してルートとする
                	String[] paths = filePath.split("/");
                	int i = 0;
                	for (i=0; i < paths.length; i++) {
                		if ("Android".equalsIgnoreCase(paths[i])) {
                			break;
                		}
                	}
                	String path = "";
                	for (int j=0; j < i; j++) {
                		if (!paths[j].isEmpty()) {
                			path += "/" + paths[j];
                		}
                	}
                	filePath = path + "/" + split[1];
                }
            }
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
            {
            	documentId = DocumentsContract.getDocumentId(uri);
            	// Only a numeric id names a row here; a prefixed one such as msf:12 gives null.
            	if (!documentId.matches("\\d+")) return null;
                // The numeric id selects that row of the public downloads table, and its _data
                // column becomes the path.
                final Uri contentUri = ContentUris.withAppendedId(
                		Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                filePath = queryDataColumn(context, contentUri, null, null);
            }
            else if ("com.android.providers.media.documents".equals(uri.getAuthority()))
            {
            	documentId = DocumentsContract.getDocumentId(uri);
                final String[] split = documentId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                // Types other than image, video and audio leave contentUri null, and the path null.
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                if (contentUri != null)
                    filePath = queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            else if ("com.google.android.apps.docs.storage".equals(uri.getAuthority()))
            {
                // Returns the fixed string "GoogleDrive" instead of a file path.
                filePath = "GoogleDrive";
            }

        }
		else if ("content".equalsIgnoreCase(uri.getScheme())) {
			filePath = queryDataColumn(context, uri, null, null);
        }
		else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
		return filePath;
	}

	/**
	 * Returns the _data value of the first matching row, or null when the query gives no cursor or
	 * no rows. getColumnIndexOrThrow throws if the provider has no such column. The finally block
	 * closes the cursor on every path, including the early returns.
	 */
	private static String queryDataColumn(Context context, Uri uri, String where, String[] selectionArgs) {
		Cursor cursor = null;
        final String column = "_data";
        final String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(uri, projection, where, selectionArgs, null);
            if (cursor == null) return null;
            if (!cursor.moveToFirst()) return null;
        	return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
	}

}
