/*
 * WebChromeClient that overrides only the onShowCustomView variant that carries a requested
 * orientation, passing the view, orientation and callback unchanged to the inherited method a.
 */
package com.google.android.gms.internal;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that forwards custom view requests together with the
 * requested orientation.
 */
@hf
public final class ll extends lc {

  /**
   * Creates a client working with the given parent.
   *
   * @param parent that encapsulates the webview.
   */
  public ll(kx parent) {
    super(parent);
  }

  @Override
  public final void onShowCustomView(View view, int requestedOrientation,
      WebChromeClient.CustomViewCallback callback) {
    a(view, requestedOrientation, callback);
  }
}
