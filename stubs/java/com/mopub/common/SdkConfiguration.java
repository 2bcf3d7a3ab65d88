// Stand-in: replaces the MoPub SDK's com.mopub.common.SdkConfiguration (no ads); nothing is configured.
package com.mopub.common;

public class SdkConfiguration {
  private SdkConfiguration() {
  }

  public static class Builder {
    /**
     * The ad unit id is ignored.
     */
    public Builder(String adUnitId) {
    }

    public SdkConfiguration build() {
      return new SdkConfiguration();
    }
  }
}
