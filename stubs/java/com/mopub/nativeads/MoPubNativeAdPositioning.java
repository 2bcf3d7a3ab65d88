// Stand-in: replaces the MoPub SDK's com.mopub.nativeads.MoPubNativeAdPositioning (no ads); the
// positioning never places an ad.
package com.mopub.nativeads;

public final class MoPubNativeAdPositioning {
  public static MoPubClientPositioning clientPositioning() {
    return new MoPubClientPositioning();
  }

  public static class MoPubClientPositioning {
    public MoPubClientPositioning() {
    }

    /**
     * The interval is ignored; no ad is ever placed.
     */
    public MoPubClientPositioning enableRepeatingPositions(int interval) {
      return this;
    }
  }
}
