/*
 * Stand-in for the Play services ads AdRequest.Builder (shortened name).
 */
package com.google.android.gms.a;

public final class c_2 {
    /** build */
    public b_2 a() {
        return new b_2();
    }
}
