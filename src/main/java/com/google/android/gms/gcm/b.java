/*
 * A Handler bound to the Looper it is given; each message it handles must carry an Intent in obj,
 * which goes to the owner's b.add.
 */
package com.google.android.gms.gcm;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class b extends Handler
{

    b(final GoogleCloudMessaging pOwner, final Looper pLooper) {
        super(pLooper);
        a = pOwner;
    }

    @Override
    public final void handleMessage(final Message pMessage)    {
        a.b.add((Intent)pMessage.obj);
    }

    final GoogleCloudMessaging a;
}
