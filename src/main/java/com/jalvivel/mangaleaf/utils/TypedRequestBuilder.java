package com.jalvivel.mangaleaf.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

	public TypedRequestBuilder<TranscodeType> applyOptions(RequestOptions requestOptions) {
		return (TypedRequestBuilder) super.a(requestOptions);
	}

	public TypedRequestBuilder<TranscodeType> loadObject(Object object) {
		return (TypedRequestBuilder) super.a(object);
	}

	public TypedRequestBuilder<TranscodeType> loadString(String uri) {
		return (TypedRequestBuilder) super.a(uri);
	}

	/**
	 * Reuses a() when it is already a MangaRequestOptions; otherwise field b is copied into a new
	 * one. Field b then holds that object's typedCopyE result. Returns this builder for chaining.
	 */
	public TypedRequestBuilder<TranscodeType> applyMangaOptions() {
		RequestOptions currentOptions = this.a();
		MangaRequestOptions options;
		if (currentOptions instanceof MangaRequestOptions) {
			options = (MangaRequestOptions) this.a();
		} else {
			MangaRequestOptions newOptions = new MangaRequestOptions();
			options = newOptions.applyOptions(this.b);
		}

		RequestOptions updatedOptions = options.typedCopyE();
		this.b = updatedOptions;
		return this;
	}

	@Override
	public Object clone() {
		// Delegates to cloneBuilder so the copy is cast-checked as this type.
		return this.cloneBuilder();
	}

	public TypedRequestBuilder<TranscodeType> cloneBuilder() {
		return (TypedRequestBuilder) super.b();
	}

	/**
	 * Package-private, so builders are created inside this package, for example by
	 * MangaRequestManager.createBuilder.
	 */
	TypedRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	public RequestBuilder a(RequestOptions requestOptions) {
		return this.applyOptions(requestOptions);
	}

	@Override
	public RequestBuilder a(Object obj) {
		return this.loadObject(obj);
	}

	@Override
	public RequestBuilder a(String uri) {
		return this.loadString(uri);
	}

	@Override
	public RequestBuilder b() {
		return this.cloneBuilder();
	}
}
