/*
 * Stand-in for Google Cloud Messaging (Play services GCM, shortened name). No messaging service is
 * here, so registration fails as it does on a device without it.
 */
package com.google.android.gms.d;

import android.content.Context;

import java.io.IOException;

public class a {
    /** getInstance */
    public static a a(Context context) {
        return new a();
    }

    /** register */
    public String a(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
