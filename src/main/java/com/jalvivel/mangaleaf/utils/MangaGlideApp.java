/*
 * AppGlideModule subclass that overrides nothing, so it keeps the module's default configuration.
 */
package com.jalvivel.mangaleaf.utils;

import com.bumptech.glide.module.AppGlideModule;

public final class MangaGlideApp extends AppGlideModule {
}
