// Stand-in: replaces the MoPub SDK's com.mopub.common.SdkConfiguration (no ads); holds the ad unit id only.
package com.mopub.common;

public class SdkConfiguration {
  private final String adUnitId;

  private SdkConfiguration(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public static class Builder {
    private final String adUnitId;

    public Builder(String adUnitId) {
      this.adUnitId = adUnitId;
    }

    public SdkConfiguration build() {
      return new SdkConfiguration(adUnitId);
    }
  }
}
