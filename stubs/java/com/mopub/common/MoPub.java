// Stand-in: replaces the MoPub SDK's com.mopub.common.MoPub (ads are not rebuilt here). initializeSdk
// shows no ads and only reports the SDK initialised to its listener, on the main thread.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike MoPub, this fetches no configuration; it only posts the callback.
 */
public class MoPub {
  public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
      final SdkInitializationListener sdkInitializationListener) {
    if (sdkInitializationListener == null) return;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        sdkInitializationListener.onInitializationFinished();
      }
    });
  }
}
