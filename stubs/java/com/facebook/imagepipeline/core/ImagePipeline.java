// Stand-in: replaces Fresco's com.facebook.imagepipeline.core.ImagePipeline. Only evictFromCache(Uri),
// which deletes the cache file the FrescoImageLoader stand-in wrote for that uri.
package com.facebook.imagepipeline.core;

import android.net.Uri;

import com.github.piasy.biv.loader.fresco.FrescoImageLoader;

import java.io.File;

/**
 * Deletes one file; Fresco also clears its memory caches.
 */
public class ImagePipeline {
  public void evictFromCache(Uri uri) {
    File file = FrescoImageLoader.cacheFile(uri);
    if (file != null) file.delete();
  }
}
