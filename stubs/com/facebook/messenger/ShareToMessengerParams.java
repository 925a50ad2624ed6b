/*
 * Stand-in for the Messenger SDK's ShareToMessengerParams: what is shared. The real SDK keeps the
 * constructor to itself (its builder's build() calls it).
 */
package com.facebook.messenger;

import android.net.Uri;

public final class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;
    public final String metaData;
    public final Uri externalUri;

    public ShareToMessengerParams(ShareToMessengerParamsBuilder builder) {
        uri = builder.mUri;
        mimeType = builder.mMimeType;
        metaData = builder.mMetaData;
        externalUri = null;
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }
}
