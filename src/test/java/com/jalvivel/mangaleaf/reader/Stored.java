/*
 * Creates and reads test data in the database that tests reach through AppTest's db, with every
 * access wrapped in off. manga fetches a manga through the source created from the code, inserts
 * it, gives each chapter the new manga id and then inserts the chapters. chapters, chapter and
 * pages read rows back for the assertions.
 */
package com.jalvivel.mangaleaf.reader;

import static com.jalvivel.mangaleaf.AppTest.db;
import static com.jalvivel.mangaleaf.AppTest.off;

import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.model.source.MangaSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Test set-up: a manga stored as the detail screen stores it, rows read off the main thread. */
public final class Stored {
    private Stored() {
    }

    /** Fetches the manga through its source and stores it and its chapters, as DetailViewModel.refreshManga does. */
    public static Manga manga(int source, String link) {
        return off(() -> {
            Manga manga = MangaSource.MangaSourceFactory.instance.create(source).fetchManga(link);
            manga.setSource(source);
            // The id comes from the insert, so the manga must be stored before its chapters are
            // stamped with that id and inserted.
            manga.setId(db().getMangaDao().insert(manga));
            for (Chapter chapter : manga.getChapters()) chapter.setMangaId(manga.getId());
            db().getChapterDao().insertChapters(manga.getChapters());
            return manga;
        });
    }

    /** The manga's stored chapters, first chapter first. */
    public static List<Chapter> chapters(long mangaId) {
        // The result is copied into an ArrayList, so the sort does not depend on whether the list
        // returned by the DAO can be changed.
        List<Chapter> chapters = new ArrayList<>(off(() -> db().getChapterDao().getChaptersByMangaId(mangaId)));
        // The sort is ascending by order position. SourcesTest shows the oldest chapter holds
        // position 0, so the first chapter lands at index 0.
        chapters.sort(Comparator.comparingInt(Chapter::getOrderPosition));
        return chapters;
    }

    public static Chapter chapter(long id) {
        return off(() -> db().getChapterDao().getChapter(id));
    }

    public static List<ChapterPage> pages(long chapterId) {
        return off(() -> db().getChapterPageDao().getPagesByChapterId(chapterId));
    }
}
