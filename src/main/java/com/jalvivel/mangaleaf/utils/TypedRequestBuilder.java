/*
 * Glide RequestBuilder whose chainable load, apply and clone methods return TypedRequestBuilder.
 * As in MangaRequestOptions, each override forwards to a typed method that calls super and casts
 * the result. applyMangaOptions turns the builder's options into a MangaRequestOptions with center
 * crop.
 */
package com.jalvivel.mangaleaf.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

	public TypedRequestBuilder<TranscodeType> applyOptions(RequestOptions requestOptions) {
		return (TypedRequestBuilder) super.apply(requestOptions);
	}

	public TypedRequestBuilder<TranscodeType> loadObject(Object object) {
		return (TypedRequestBuilder) super.load(object);
	}

	public TypedRequestBuilder<TranscodeType> loadString(String uri) {
		return (TypedRequestBuilder) super.load(uri);
	}

	/**
	 * Reuses getMutableOptions() when it is already a MangaRequestOptions; otherwise field
	 * requestOptions is copied into a new one. Field requestOptions then holds that object's
	 * typedCenterCrop result. Returns this builder for chaining.
	 */
	public TypedRequestBuilder<TranscodeType> applyMangaOptions() {
		// Both branches end with a MangaRequestOptions, so typedCenterCrop can be called without a
		// cast.
		RequestOptions currentOptions = this.getMutableOptions();
		MangaRequestOptions options;
		if (currentOptions instanceof MangaRequestOptions) {
			options = (MangaRequestOptions) this.getMutableOptions();
		} else {
			options = new MangaRequestOptions().applyOptions(this.requestOptions);
		}

		// The assignment replaces the builder's current options with the center-cropped ones.
		this.requestOptions = options.typedCenterCrop();
		return this;
	}

	@Override
	public TypedRequestBuilder<TranscodeType> clone() {
		return this.cloneBuilder();
	}

	public TypedRequestBuilder<TranscodeType> cloneBuilder() {
		// Uses super.clone(); calling clone() here would loop back through the override.
		return (TypedRequestBuilder) super.clone();
	}

	/**
	 * MangaRequestManager.createBuilder creates these builders through this package-private
	 * constructor.
	 */
	TypedRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	public RequestBuilder apply(RequestOptions requestOptions) {
		return this.applyOptions(requestOptions);
	}

	@Override
	public RequestBuilder load(Object obj) {
		return this.loadObject(obj);
	}

	@Override
	public RequestBuilder load(String uri) {
		return this.loadString(uri);
	}
}
