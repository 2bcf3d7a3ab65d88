/*
 * Glide RequestManager that hands out TypedRequestBuilder instances and keeps its options as
 * MangaRequestOptions. as() builds through createBuilder, so the casts in asBitmap, asDrawable and
 * loadString hold as long as the superclass creates its builders through as().
 */
package com.jalvivel.mangaleaf.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class MangaRequestManager extends RequestManager {

	public TypedRequestBuilder<Drawable> loadString(String uri) {
		return (TypedRequestBuilder) super.load(uri);
	}

	@Override
	protected void setRequestOptions(RequestOptions requestOptions) {
		// Plain options are merged into a new MangaRequestOptions, so later typed option calls can
		// cast them.
		super.setRequestOptions(requestOptions instanceof MangaRequestOptions ? requestOptions : (new MangaRequestOptions()).applyOptions(requestOptions));
	}

	public MangaRequestManager(
			Glide glide,
			Lifecycle lifecycle,
			RequestManagerTreeNode treeNode,
			Context context
	) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	public RequestBuilder as(Class resourceClass) {
		return this.createBuilder(resourceClass);
	}

	@Override
	public RequestBuilder load(String string) {
		// Calls loadString, which reaches super.load, so this override does not recurse.
		return this.loadString(string);
	}

	public <ResourceType> TypedRequestBuilder<ResourceType> createBuilder(Class<ResourceType> resourceClass) {
		// Passes the manager's own glide and context, which ties the builder to this manager.
		return new TypedRequestBuilder<>(this.glide, this, resourceClass, this.context);
	}

	@Override
	public TypedRequestBuilder<Bitmap> asBitmap() {
		return (TypedRequestBuilder) super.asBitmap();
	}

	@Override
	public TypedRequestBuilder<Drawable> asDrawable() {
		return (TypedRequestBuilder) super.asDrawable();
	}
}
