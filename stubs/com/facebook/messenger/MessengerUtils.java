/*
 * Stand-in for the Messenger SDK's MessengerUtils: whether Messenger is installed, the share
 * protocol versions it offers through its provider, and its store page. The real SDK keeps
 * getAllAvailableProtocolVersions private.
 */
package com.facebook.messenger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public final class MessengerUtils {
    private static final String PACKAGE_NAME = "com.facebook.orca";

    public static boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openMessengerInPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
        }
    }

    /** Asked of Messenger's provider; empty when it answers nothing. */
    public static Set<Integer> getAllAvailableProtocolVersions(Context context) {
        Set<Integer> versions = new HashSet<Integer>();
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.facebook.orca.provider.MessengerPlatformProvider/versions"),
                new String[]{"version"}, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex("version");
                while (cursor.moveToNext()) {
                    versions.add(cursor.getInt(column));
                }
            } finally {
                cursor.close();
            }
        }
        return versions;
    }
}
