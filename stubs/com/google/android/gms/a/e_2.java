/*
 * Stand-in for the Play services ads AdView (shortened name): an empty view, because no ad service
 * is here and no ad ever loads.
 */
package com.google.android.gms.a;

import android.content.Context;
import android.widget.FrameLayout;

public final class e_2 extends FrameLayout {
    public e_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(d_2 size) {
    }

    /** loadAd */
    public void a(b_2 request) {
    }
}
