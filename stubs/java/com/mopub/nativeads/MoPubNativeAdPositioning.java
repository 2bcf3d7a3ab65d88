// Stand-in: replaces the MoPub SDK's com.mopub.nativeads.MoPubNativeAdPositioning (no ads); the
// positioning is kept but never places an ad.
package com.mopub.nativeads;

public final class MoPubNativeAdPositioning {
  public static MoPubClientPositioning clientPositioning() {
    return new MoPubClientPositioning();
  }

  public static class MoPubClientPositioning {
    private int repeatInterval;

    public MoPubClientPositioning() {
    }

    public MoPubClientPositioning enableRepeatingPositions(int interval) {
      repeatInterval = interval;
      return this;
    }

    public int getRepeatingInterval() {
      return repeatInterval;
    }
  }
}
