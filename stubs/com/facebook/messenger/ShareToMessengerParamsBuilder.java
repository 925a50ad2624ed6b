/*
 * Stand-in for the Messenger SDK's ShareToMessengerParamsBuilder. The real SDK keeps its fields
 * private (set through setMetaData).
 */
package com.facebook.messenger;

import android.net.Uri;

public final class ShareToMessengerParamsBuilder {
    final Uri mUri;
    final String mMimeType;
    public String mMetaData;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        mUri = uri;
        mMimeType = mimeType;
    }
}
