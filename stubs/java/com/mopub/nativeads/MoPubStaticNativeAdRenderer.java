// Stand-in: replaces the MoPub SDK's com.mopub.nativeads.MoPubStaticNativeAdRenderer (no ads); it
// keeps its ViewBinder and renders nothing.
package com.mopub.nativeads;

/**
 * Renders nothing; it only keeps the binder.
 */
public class MoPubStaticNativeAdRenderer {
  private final ViewBinder viewBinder;

  public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    this.viewBinder = viewBinder;
  }
}
