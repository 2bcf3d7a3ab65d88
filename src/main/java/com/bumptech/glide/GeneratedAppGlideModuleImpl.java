/*
 * Supplies Glide with the app's module. Each setting callback forwards to one MangaGlideApp made
 * at construction. The request manager factory it returns decides the concrete class of every
 * RequestManager Glide creates, and no module class is excluded.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.jalvivel.mangaleaf.utils.MangaGlideApp;
import com.jalvivel.mangaleaf.utils.MangaRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of the class Glide's annotation processor would generate. Glide finds
 * it by name and builds it through its no-argument constructor; it hands every setting on to the
 * app's MangaGlideApp and makes Glide build MangaRequestManager, which GlideUtils casts to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * Made once and kept for the life of this object, so every callback reaches the same module
     * instance.
     */
    private final MangaGlideApp appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new MangaGlideApp();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set asks Glide to drop no module class.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new MangaRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
