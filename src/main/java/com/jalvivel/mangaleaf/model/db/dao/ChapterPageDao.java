/*
 * Declares reading the pages of a chapter, batch insertion of pages, and batch updates of pages.
 */
package com.jalvivel.mangaleaf.model.db.dao;

import com.jalvivel.mangaleaf.model.db.entities.ChapterPage;

import java.util.List;

public interface ChapterPageDao {

    List<ChapterPage> getPagesByChapterId(long id);

    List<Long> insertPages(List<ChapterPage> pages);

    void updatePages(List<ChapterPage> pages);
}
