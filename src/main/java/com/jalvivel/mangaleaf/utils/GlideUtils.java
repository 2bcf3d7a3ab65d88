/*
 * Wraps Glide.with for a context or a view and casts the manager to MangaRequestManager, so
 * callers get typed builders.
 */
package com.jalvivel.mangaleaf.utils;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideUtils {

	public static MangaRequestManager with(Context context) {
		return (MangaRequestManager) Glide.with(context);
	}

	public static MangaRequestManager with(View view) {
		return (MangaRequestManager) Glide.with(view);
	}
}
