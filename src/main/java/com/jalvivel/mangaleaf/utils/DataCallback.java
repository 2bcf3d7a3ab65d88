/*
 * Single-method callback that hands back one Manga result.
 */
package com.jalvivel.mangaleaf.utils;

import com.jalvivel.mangaleaf.model.db.entities.Manga;

public interface DataCallback {
	void onResult(Manga manga);
}
