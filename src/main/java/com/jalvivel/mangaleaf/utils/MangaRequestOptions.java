package com.jalvivel.mangaleaf.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Keeps chained calls typed as MangaRequestOptions. Each base override delegates to a helper that
 * calls super and casts the result. The cast holds only when super returns an object of this
 * class.
 */
public final class MangaRequestOptions extends RequestOptions implements Cloneable {

	public final MangaRequestOptions copyOptions() {
		return (MangaRequestOptions) super.a();
	}

	public final MangaRequestOptions typedCopyD() {
		return (MangaRequestOptions) super.d();
	}

	public final MangaRequestOptions typedCopyE() {
		return (MangaRequestOptions) super.e();
	}

	public final MangaRequestOptions typedCopyF() {
		return (MangaRequestOptions) super.f();
	}

	public final MangaRequestOptions typedCopyG() {
		return (MangaRequestOptions) super.g();
	}

	public final MangaRequestOptions typedCopyH() {
		return (MangaRequestOptions) super.h();
	}

	public final MangaRequestOptions typedCopyI() {
		return (MangaRequestOptions) super.i();
	}

	/**
	 * Helpers must call super, not this: copyOptions calling this.a() would loop back into this
	 * override forever.
	 */
	@Override
	public RequestOptions a() {
		return this.copyOptions();
	}

	@Override
	public RequestOptions a(float sizeMultiplier) {
		return this.applyFloat(sizeMultiplier);
	}

	@Override
	public RequestOptions a(int overrideWidth, int overrideHeight) {
		return this.applyOverrideSize(overrideWidth, overrideHeight);
	}

	@Override
	public RequestOptions a(RequestOptions other) {
		return this.applyOptions(other);
	}

	@Override
	public RequestOptions a(Priority priority) {
		return this.applyPriority(priority);
	}

	@Override
	public RequestOptions a(DownsampleStrategy downsampleStrategy) {
		return this.applyDownsample(downsampleStrategy);
	}

	@Override
	public RequestOptions a(Option key, Object value) {
		return this.applyOption(key, value);
	}

	@Override
	public RequestOptions a(Transformation transformation) {
		return this.applyTransform(transformation);
	}

	@Override
	public RequestOptions a(boolean flag) {
		return this.applyFlag(flag);
	}

	@Override
	public RequestOptions b(DiskCacheStrategy diskCacheStrategy) {
		return this.applyDiskCache(diskCacheStrategy);
	}

	@Override
	public RequestOptions b(g decodeFormat) {
		return this.applyDecodeOption(decodeFormat);
	}

	@Override
	public RequestOptions b(Class resourceClass) {
		return this.applyResourceClass(resourceClass);
	}

	/**
	 * a(boolean) and b(boolean) reach different helpers, so keep applyFlag and applyFlagSecond
	 * paired with the right one.
	 */
	@Override
	public RequestOptions b(boolean param) {
		return this.applyFlagSecond(param);
	}

	public final MangaRequestOptions applyFloat(float sizeMultiplier) {
		return (MangaRequestOptions) super.a(sizeMultiplier);
	}

	public final MangaRequestOptions applyOverrideSize(int width, int height) {
		return (MangaRequestOptions) super.a(width, height);
	}

	public final MangaRequestOptions applyOptions(RequestOptions options) {
		return (MangaRequestOptions) super.a(options);
	}

	public final MangaRequestOptions applyPriority(Priority priority) {
		return (MangaRequestOptions) super.a(priority);
	}

	public final MangaRequestOptions applyDownsample(DownsampleStrategy strategy) {
		return (MangaRequestOptions) super.a(strategy);
	}

	/**
	 * T ties the value to the key's type at compile time. The raw a(Option, Object) override
	 * passes values through unchecked.
	 */
	public final <T> MangaRequestOptions applyOption(Option<T> key, T value) {
		return (MangaRequestOptions)super.a(key, value);
	}

	public final MangaRequestOptions applyTransform(Transformation<Bitmap> transformation) {
		return (MangaRequestOptions) super.a(transformation);
	}

	public final MangaRequestOptions applyDiskCache(DiskCacheStrategy strategy) {
		return (MangaRequestOptions) super.b(strategy);
	}

	public final MangaRequestOptions applyDecodeOption(g option) {
		return (MangaRequestOptions) super.b(option);
	}

	public final MangaRequestOptions applyResourceClass(Class<?> resourceClass) {
		return (MangaRequestOptions) super.b(resourceClass);
	}

	public final MangaRequestOptions applyFlag(boolean flag) {
		return (MangaRequestOptions) super.a(flag);
	}

	/**
	 * Goes through copyOptions, so the result is cast-checked as MangaRequestOptions.
	 */
	@Override
	public Object clone() {
		return this.copyOptions();
	}

	@Override
	public RequestOptions d() {
		return this.typedCopyD();
	}

	public final MangaRequestOptions applyFlagSecond(boolean flag) {
		return (MangaRequestOptions) super.b(flag);
	}

	@Override
	public RequestOptions e() {
		return this.typedCopyE();
	}

	@Override
	public RequestOptions f() {
		return this.typedCopyF();
	}

	@Override
	public RequestOptions g() {
		return this.typedCopyG();
	}

	@Override
	public RequestOptions h() {
		return this.typedCopyH();
	}

	@Override
	public RequestOptions i() {
		return this.typedCopyI();
	}
}
