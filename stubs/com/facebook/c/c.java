/*
 * Stand-in for the Messenger SDK's ShareToMessengerParamsBuilder (shortened name).
 */
package com.facebook.c;

import android.net.Uri;

public final class c {
    final Uri uri;
    final String mimeType;
    /** metaData */
    public String c;

    c(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }
}
