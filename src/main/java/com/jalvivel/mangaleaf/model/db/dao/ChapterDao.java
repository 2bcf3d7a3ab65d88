/*
 * Declares chapter storage: batch insert, lookups by chapter or manga id, read-time and offline
 * updates, and a LiveData list of one manga's chapters.
 */
package com.jalvivel.mangaleaf.model.db.dao;

import androidx.lifecycle.LiveData;

import com.jalvivel.mangaleaf.model.db.entities.Chapter;

import java.util.List;

public interface ChapterDao {

    List<Long> insertChapters(List<Chapter> chapters);

    /**
     * ChapterDaoImpl returns null here when the manga has no chapter at all.
     */
    Chapter getLatestChapter(long mangaId);

    List<Long> getChapterIdsByMangaId(long mangaId);

    List<Chapter> getChaptersByMangaId(long id);

    void updateReadTime(long chapterId, long readTimeMs);

    Chapter getChapter(long id);

    void updateReadTimeByMangaId(long mangaId, long readTimeMs);

    LiveData<List<Chapter>> observeChaptersByMangaId(long id);

    void setOffline(long chapterId, long offline);
}
