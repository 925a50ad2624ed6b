/*
 * Stand-in for the Play services ads AdSize (shortened name).
 */
package com.google.android.gms.a;

public final class d_2 {
    /** BANNER */
    public static final d_2 a = new d_2();
}
