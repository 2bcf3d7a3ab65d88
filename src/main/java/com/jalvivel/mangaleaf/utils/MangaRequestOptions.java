/*
 * Glide RequestOptions whose chainable methods keep the MangaRequestOptions type. Each overridden
 * method forwards to a final typed helper, which calls the superclass version and casts the result
 * back. Callers that need the subclass type use the helpers, while Glide code calling the base
 * signatures still reaches them. The casts hold only while the superclass returns this object or a
 * clone of it, since cloning keeps the runtime class. MangaRequestManager and TypedRequestBuilder
 * use applyOptions and typedCenterCrop to move plain options into this type.
 */
package com.jalvivel.mangaleaf.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Adds no fields and sets no defaults, so a new instance starts with the superclass defaults.
 */
public final class MangaRequestOptions extends RequestOptions implements Cloneable {

	/**
	 * Returns a copy of this object; the cast holds because the copy keeps the runtime class.
	 */
	public final MangaRequestOptions copyOptions() {
		return (MangaRequestOptions) super.clone();
	}

	public final MangaRequestOptions typedOptionalCenterCrop() {
		return (MangaRequestOptions) super.optionalCenterCrop();
	}

	public final MangaRequestOptions typedCenterCrop() {
		return (MangaRequestOptions) super.centerCrop();
	}

	public final MangaRequestOptions typedOptionalFitCenter() {
		return (MangaRequestOptions) super.optionalFitCenter();
	}

	public final MangaRequestOptions typedOptionalCenterInside() {
		return (MangaRequestOptions) super.optionalCenterInside();
	}

	public final MangaRequestOptions typedLock() {
		return (MangaRequestOptions) super.lock();
	}

	/**
	 * The typed helper and the autoClone override both end in super.autoClone(), so there is one
	 * implementation to change.
	 */
	public final MangaRequestOptions typedAutoClone() {
		return (MangaRequestOptions) super.autoClone();
	}

	/**
	 * Helpers must call super, not this: copyOptions calling this.clone() would loop back into
	 * this override forever.
	 */
	@Override
	public RequestOptions clone() {
		// Glide can call clone() on the base type; routing the call through copyOptions keeps the
		// copy typed as MangaRequestOptions.
		return this.copyOptions();
	}

	@Override
	public RequestOptions sizeMultiplier(float sizeMultiplier) {
		return this.applySizeMultiplier(sizeMultiplier);
	}

	@Override
	public RequestOptions override(int overrideWidth, int overrideHeight) {
		return this.applyOverrideSize(overrideWidth, overrideHeight);
	}

	@Override
	public RequestOptions apply(RequestOptions other) {
		// Merges the other object's settings into this one; MangaRequestManager.setRequestOptions
		// reaches this merge through applyOptions on a fresh instance.
		return this.applyOptions(other);
	}

	@Override
	public RequestOptions priority(Priority priority) {
		return this.applyPriority(priority);
	}

	@Override
	public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
		return this.applyDownsample(downsampleStrategy);
	}

	@Override
	public RequestOptions set(Option key, Object value) {
		return this.applyOption(key, value);
	}

	@Override
	public RequestOptions transform(Transformation transformation) {
		return this.applyTransform(transformation);
	}

	@Override
	public RequestOptions useAnimationPool(boolean flag) {
		return this.applyUseAnimationPool(flag);
	}

	@Override
	public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		// Overrides like this one let code that holds a plain RequestOptions reference still get a
		// MangaRequestOptions back.
		return this.applyDiskCache(diskCacheStrategy);
	}

	@Override
	public RequestOptions format(DecodeFormat decodeFormat) {
		return this.applyDecodeOption(decodeFormat);
	}

	@Override
	public RequestOptions decode(Class resourceClass) {
		return this.applyResourceClass(resourceClass);
	}

	/**
	 * useAnimationPool(boolean) and skipMemoryCache(boolean) reach different helpers, so keep
	 * applyUseAnimationPool and applySkipMemoryCache paired with the right one.
	 */
	@Override
	public RequestOptions skipMemoryCache(boolean skip) {
		return this.applySkipMemoryCache(skip);
	}

	public final MangaRequestOptions applySizeMultiplier(float sizeMultiplier) {
		return (MangaRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}

	/**
	 * Width and height pass straight through with no range check here, so the superclass decides
	 * which values it accepts.
	 */
	public final MangaRequestOptions applyOverrideSize(int width, int height) {
		return (MangaRequestOptions) super.override(width, height);
	}

	/**
	 * Copies the settings of options onto this object; TypedRequestBuilder.applyMangaOptions uses
	 * it on a new instance to convert plain options.
	 */
	public final MangaRequestOptions applyOptions(RequestOptions options) {
		return (MangaRequestOptions) super.apply(options);
	}

	public final MangaRequestOptions applyPriority(Priority priority) {
		return (MangaRequestOptions) super.priority(priority);
	}

	public final MangaRequestOptions applyDownsample(DownsampleStrategy strategy) {
		return (MangaRequestOptions) super.downsample(strategy);
	}

	/**
	 * T ties the value to the key's type at compile time. The raw set(Option, Object) override
	 * passes values through unchecked.
	 */
	public final <T> MangaRequestOptions applyOption(Option<T> key, T value) {
		return (MangaRequestOptions)super.set(key, value);
	}

	/**
	 * Takes Transformation<Bitmap>, so only bitmap transformations compile when this helper is
	 * called directly.
	 */
	public final MangaRequestOptions applyTransform(Transformation<Bitmap> transformation) {
		return (MangaRequestOptions) super.transform(transformation);
	}

	public final MangaRequestOptions applyDiskCache(DiskCacheStrategy strategy) {
		return (MangaRequestOptions) super.diskCacheStrategy(strategy);
	}

	public final MangaRequestOptions applyDecodeOption(DecodeFormat option) {
		return (MangaRequestOptions) super.format(option);
	}

	public final MangaRequestOptions applyResourceClass(Class<?> resourceClass) {
		return (MangaRequestOptions) super.decode(resourceClass);
	}

	public final MangaRequestOptions applyUseAnimationPool(boolean flag) {
		return (MangaRequestOptions) super.useAnimationPool(flag);
	}

	/**
	 * Each shape method returns the same object as its typed twin; centerCrop is the one that
	 * TypedRequestBuilder.applyMangaOptions applies.
	 */
	@Override
	public RequestOptions optionalCenterCrop() {
		return this.typedOptionalCenterCrop();
	}

	public final MangaRequestOptions applySkipMemoryCache(boolean flag) {
		return (MangaRequestOptions) super.skipMemoryCache(flag);
	}

	@Override
	public RequestOptions centerCrop() {
		return this.typedCenterCrop();
	}

	@Override
	public RequestOptions optionalFitCenter() {
		return this.typedOptionalFitCenter();
	}

	@Override
	public RequestOptions optionalCenterInside() {
		return this.typedOptionalCenterInside();
	}

	@Override
	public RequestOptions lock() {
		return this.typedLock();
	}

	@Override
	public RequestOptions autoClone() {
		return this.typedAutoClone();
	}
}
