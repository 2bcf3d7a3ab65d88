// Stand-in: replaces the MoPub SDK's com.mopub.network.Networking (no ads); there is no request queue,
// the app only calls getRequestQueue to warm it up and ignores the result.
package com.mopub.network;

import android.content.Context;

public class Networking {
  /**
   * Void here; MoPub's builds and returns a request queue.
   */
  public static void getRequestQueue(Context context) {
  }
}
