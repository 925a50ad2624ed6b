/*
 * Stand-in for the Messenger SDK's ShareToMessengerParams (shortened name): what is shared.
 */
package com.facebook.c;

import android.net.Uri;

public final class b {
    /** uri */
    public final Uri d;
    /** mimeType */
    public final String e;
    /** metaData */
    public final String f;
    /** externalUri */
    public final Uri g;

    public b(c builder) {
        d = builder.uri;
        e = builder.mimeType;
        f = builder.c;
        g = null;
    }

    /** newBuilder */
    public static c a(Uri uri, String mimeType) {
        return new c(uri, mimeType);
    }
}
