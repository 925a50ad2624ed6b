/*
 * Stand-in for the Play services ads InterstitialAd (shortened name). No ad service is here, so no
 * ad ever loads and show does nothing.
 */
package com.google.android.gms.a;

import android.content.Context;

public final class f {
    /** The ad's load state. */
    public final State a = new State();

    public f(Context context) {
    }

    /** setAdUnitId */
    public void a(String adUnitId) {
    }

    /** setAdListener */
    public void a(a_2 listener) {
    }

    /** loadAd */
    public void a(b_2 request) {
    }

    /** show */
    public void a() {
    }

    public static final class State {
        /** isLoaded */
        public boolean a() {
            return false;
        }
    }
}
