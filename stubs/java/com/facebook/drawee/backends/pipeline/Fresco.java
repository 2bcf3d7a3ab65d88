// Stand-in: replaces Fresco's com.facebook.drawee.backends.pipeline.Fresco (Fresco.initialize needs
// native code the JVM lacks). Only getImagePipeline(), whose pipeline works on the cache files of the
// FrescoImageLoader stand-in.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Unlike Fresco, usable without calling initialize first.
 */
public class Fresco {
  private static final ImagePipeline IMAGE_PIPELINE = new ImagePipeline();

  public static ImagePipeline getImagePipeline() {
    return IMAGE_PIPELINE;
  }
}
