/*
 * Feeds the recent list by watching the DAO's library LiveData through a MediatorLiveData. For
 * each emission, a new thread looks up each manga's chapter with getLatestChapter and appends it
 * to that manga's chapters list. The thread then posts the list, but only if no later emission has
 * started. Removal from history is a separate background write that sets the read time of the
 * manga's chapters to 0.
 */
package com.jalvivel.mangaleaf.ui.fragment.recent;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.jalvivel.mangaleaf.model.db.MangaDatabase;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;

import java.util.List;

public final class RecentMangaViewModel extends AndroidViewModel {

    private final MediatorLiveData<List<Manga>> mangas;
    private final MangaDatabase database;
    /**
     * Counts the library emissions, so only the latest one's list is published.
     */
    private volatile int emissions;

    public final MediatorLiveData<List<Manga>> getMangas() {
        return mangas;
    }

    public final void removeFromHistory(final Manga manga) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes on a new thread and returns at once; the displayed list changes only
                // through a later library emission.
                database.getChapterDao().updateReadTimeByMangaId(manga.getId(), 0L);
            }
        }).start();
    }

    public RecentMangaViewModel(Application application) {
        super(application);
        this.database = MangaDatabase.companion.getDatabase(application);
        this.mangas = new MediatorLiveData<>();
        // attaches each manga's first chapter off the main thread before publishing
        this.mangas.addSource(this.database.getMangaDao().observeLibrary(), new Observer<List<Manga>>() {
            @Override
            public void onChanged(final List<Manga> loaded) {
                // LiveData calls onChanged on the main thread, so the numbering follows emission
                // order. For example, emissions 1 and 2 start two threads; if thread 1 ends after
                // thread 2, its number no longer equals emissions, and its list is dropped.
                final int emission = ++emissions;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            for (Manga manga : loaded) {
                                Chapter chapter = database.getChapterDao().getLatestChapter(manga.getId());
                                if (chapter != null) {
                                    // Appends to the list held by the Manga object itself, which
                                    // is the same list the adapter later reads.
                                    manga.getChapters().add(chapter);
                                }
                            }
                        }

                        // Null is posted as is, and RecentFragment ignores null lists. A newer
                        // emission's list is not overwritten by this older one finishing later.
                        synchronized (RecentMangaViewModel.this) {
                            if (emission == emissions) {
                                getMangas().postValue(loaded);
                            }
                        }
                    }
                }).start();
            }
        });
    }
}
