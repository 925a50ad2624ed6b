/*
 * Stand-in for the Play services ads AdListener (shortened name): a() loaded, b() failed to load,
 * c() closed, d() opened. No ad service is here.
 */
package com.google.android.gms.a;

public abstract class a_2 {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
