// Stand-in: replaces the MoPub SDK's com.mopub.common.SdkInitializationListener (no ads).
package com.mopub.common;

public interface SdkInitializationListener {
  void onInitializationFinished();
}
