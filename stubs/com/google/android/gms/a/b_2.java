/*
 * Stand-in for the Play services ads AdRequest (shortened name).
 */
package com.google.android.gms.a;

public final class b_2 {
}
