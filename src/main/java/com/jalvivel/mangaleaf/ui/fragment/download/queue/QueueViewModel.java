/*
 * Loads one manga together with its chapters from the database and exposes the result as LiveData.
 * loadChapters first clears the value on the calling thread. It then starts a new thread that
 * looks up the manga and its chapters by id, attaches the chapters to the manga and posts it.
 * Observers therefore see null and then the filled-in manga.
 */
package com.jalvivel.mangaleaf.ui.fragment.download.queue;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalvivel.mangaleaf.model.db.MangaDatabase;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;

import java.util.ArrayList;
import java.util.List;

public final class QueueViewModel extends AndroidViewModel {

    private final MangaDatabase database;

    public final MangaDatabase getDatabase() { return this.database; }

    // Clears the current value, then loads the manga with its chapters on a background thread
    public final void loadChapters(final long mangaId) {
        // setValue runs synchronously, so loadChapters must be called on the main thread. Clearing
        // first keeps the previously loaded manga from showing while the new one loads.
        this.getMangaWithChapters().setValue(null);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                Manga manga = QueueViewModel.this.getDatabase().getMangaDao().findMangaById(mangaId);
                List<Chapter> list = QueueViewModel.this.getDatabase().getChapterDao().getChaptersByMangaId(mangaId);

                // The chapter list is copied into a new ArrayList before it is set on the manga,
                // and postValue then hands the result to the main thread.
                manga.setChapters(new ArrayList<Chapter>(list));
                QueueViewModel.this.getMangaWithChapters().postValue(manga);
            }
        }).start();
    }

    /**
     * Holds a Manga whose chapters list has been filled in.
     */
    private final MutableLiveData<Manga> mangaWithChapters = new MutableLiveData<>();

    public final MutableLiveData<Manga> getMangaWithChapters() {
        return this.mangaWithChapters;
    }

    public QueueViewModel(Application application) {
        super(application);
        this.database = MangaDatabase.companion.getDatabase(application);
    }
}
