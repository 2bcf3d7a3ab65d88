/*
 * Declares manga lookups by URL, id or chapter id, inserting and updating a manga, and LiveData
 * streams for favorites, the library and one manga by URL.
 */
package com.jalvivel.mangaleaf.model.db.dao;

import androidx.lifecycle.LiveData;

import com.jalvivel.mangaleaf.model.db.entities.Manga;

import java.util.List;

public interface MangaDao {

    Manga getMangaByUrl(String url);

    long insert(Manga manga);

    void update(Manga manga);

    LiveData<List<Manga>> observeFavoriteManga();

    Manga findMangaById(long id);

    Manga getMangaByChapterId(long chapterId);

    List<Manga> getOfflineManga();

    LiveData<Manga> observeMangaByUrl(String url);

    LiveData<List<Manga>> observeLibrary();
}
