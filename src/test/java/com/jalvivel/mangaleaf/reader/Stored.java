package com.jalvivel.mangaleaf.reader;

import androidx.lifecycle.ViewModelProvider;

import com.jalvivel.mangaleaf.model.db.MangaDatabase;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.model.source.MangaSource;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Test set-up: a fresh database per test, a manga stored as the detail screen stores it, rows read off the main thread. */
public final class Stored {
    private Stored() {
    }

    /**
     * Drops what the previous test's application left in statics: the database singleton and the
     * view model factory (it keeps the first application it was given).
     */
    public static void reset() {
        try {
            Field field = MangaDatabase.class.getDeclaredField("instance");
            field.setAccessible(true);
            MangaDatabase old = (MangaDatabase) field.get(null);
            if (old != null) old.close();
            field.set(null, null);
            field = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static MangaDatabase db() {
        return MangaDatabase.companion.getDatabase(RuntimeEnvironment.getApplication());
    }

    /** Runs a database call on a worker thread (Room refuses the main thread). */
    public static <T> T off(Callable<T> call) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            executor.shutdown();
        }
    }

    /** Fetches the manga through its source and stores it and its chapters, as DetailViewModel.refreshManga does. */
    public static Manga manga(int source, String link) {
        return off(() -> {
            Manga manga = MangaSource.MangaSourceFactory.instance.create(source).fetchManga(link);
            manga.setSource(source);
            manga.setId(db().getMangaDao().insert(manga));
            for (Chapter chapter : manga.getChapters()) chapter.setMangaId(manga.getId());
            db().getChapterDao().insertChapters(manga.getChapters());
            return manga;
        });
    }

    /** The manga's stored chapters, first chapter first. */
    public static List<Chapter> chapters(long mangaId) {
        List<Chapter> chapters = new ArrayList<>(off(() -> db().getChapterDao().getChaptersByMangaId(mangaId)));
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
