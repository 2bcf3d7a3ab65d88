/*
 * Holds the state of one manga detail screen: the stored manga and its chapters as observed
 * database LiveData, plus a DetailState that tracks a network fetch. load watches the manga row
 * for a link and calls refreshManga when none is stored. refreshManga fetches from the source
 * chosen by id on a background thread, writes the manga and its chapters to the database, and
 * posts progress states. Each non-null manga emission points the chapters LiveData at that manga's
 * chapters. load must run before refreshManga, since it sets the link and source id that the fetch
 * reads.
 */
package com.jalvivel.mangaleaf.ui.fragment.detail;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import com.jalvivel.mangaleaf.model.db.MangaDatabase;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.model.source.MangaSource;

import java.util.List;

public final class DetailViewModel extends AndroidViewModel {

    /**
     * DOWNLOADING and UPDATING mark a fetch in progress, and manga emissions from the database are
     * ignored during either. UPDATE_FAILED is posted for any failure, whether on a first download
     * or an update.
     */
    public enum DetailState {
        DOWNLOADING,
        UPDATING,
        UPDATE_FAILED,
        UPDATE_DONE,
        DOWNLOAD_DONE
    }

    private MangaDatabase database;
    private final SharedPreferences preferences;
    /**
     * Source id used by refreshManga to pick a MangaSource. load overwrites the default.
     */
    private int mangaSourceId = 1;
    /**
     * Details link, used both as the database lookup key and as the URL passed to fetchManga.
     */
    private String link;
    /**
     * The chapters source added for the stored manga; a later manga emission replaces it.
     */
    private LiveData<List<Chapter>> chaptersSource;

    public DetailViewModel(Application application) {
        super(application);
        database = MangaDatabase.companion.getDatabase(application);
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Fed by the database observer added in load. toggleFavorite also posts to it directly.
     */
    private final MediatorLiveData<Manga> mangaLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<List<Chapter>> chaptersLiveData = new MediatorLiveData<>();
    private final MutableLiveData<DetailState> stateLiveData = new MutableLiveData<>();

    public MediatorLiveData<Manga> getMangaLiveData() {
        return mangaLiveData;
    }

    public MediatorLiveData<List<Chapter>> getChaptersLiveData() {
        return chaptersLiveData;
    }

    public MutableLiveData<DetailState> getStateLiveData() {
        return stateLiveData;
    }

    public void load(
            int mangaSource,
            String mangaDetailsLink
    ) {
        mangaSourceId = mangaSource;
        link = mangaDetailsLink;
        mangaLiveData.addSource(
                database.getMangaDao().observeMangaByUrl(mangaDetailsLink),
                new Observer<Manga>() {
                    @Override
                    public void onChanged(Manga manga) {
                        // Emissions that arrive while a fetch is running are dropped, so the
                        // screen keeps its current value until a finished state has been posted.
                        DetailState state = stateLiveData.getValue();
                        if (state == DetailState.UPDATING ||
                                state == DetailState.DOWNLOADING
                        ) {
                            return;
                        }
                        mangaLiveData.setValue(manga);
                        if (manga == null) {
                            // No row exists for this link yet, so a first download starts. Its
                            // insert later re-emits a non-null manga.
                            refreshManga();
                        } else {
                            // The previous chapters source is removed before a new one is added,
                            // so the mediator never forwards chapters from two queries at once.
                            if (chaptersSource != null) {
                                chaptersLiveData.removeSource(chaptersSource);
                            }
                            chaptersSource = database.getChapterDao().observeChaptersByMangaId(manga.getId());
                            chaptersLiveData.addSource(
                                    chaptersSource,
                                    new Observer<List<Chapter>>() {
                                        @Override
                                        public void onChanged(List<Chapter> chapters) {
                                            chaptersLiveData.setValue(chapters);
                                        }
                                    }
                            );
                        }
                    }
                }
        );
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void toggleFavorite() {
        // Runs on a new thread to keep the database write off the caller's thread. postValue is
        // used because setValue may only be called on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manga manga = mangaLiveData.getValue();
                if (manga != null) {
                    // Flips the favorite flag: a value of 1 becomes 0, and 0 or any other value
                    // becomes 1. The date records when it was toggled.
                    manga.setFavorite(manga.getFavorite() == 1 ? 0 : 1);
                    manga.setFavoriteDate(System.currentTimeMillis());
                    database.getMangaDao().update(manga);
                    mangaLiveData.postValue(manga);
                }
            }
        }).start();
    }

    public void refreshManga() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted first, and replaced by UPDATING only if a stored row exists, so the two
                // states distinguish a first download from a refresh.
                stateLiveData.postValue(DetailState.DOWNLOADING);
                try {
                    Manga oldManga = database.getMangaDao().getMangaByUrl(link);
                    if (oldManga != null) {
                        stateLiveData.postValue(DetailState.UPDATING);
                    }
                    // Network fetch. Any exception here or in the database writes below ends in
                    // UPDATE_FAILED.
                    Manga newManga = MangaSource.MangaSourceFactory.instance.create(mangaSourceId).fetchManga(link);
                    if (oldManga == null) {
                        // The done state depends on whether a stored row existed before the fetch.
                        stateLiveData.postValue(DetailState.DOWNLOAD_DONE);
                    } else {
                        stateLiveData.postValue(DetailState.UPDATE_DONE);
                    }

                    // Keep favorite status, do not reset it
                    if (oldManga != null) {
                        // Reusing the old id makes update overwrite the existing row instead of
                        // adding a new one.
                        newManga.setId(oldManga.getId());
                        newManga.setFavorite(oldManga.getFavorite());
                        newManga.setFavoriteDate(oldManga.getFavoriteDate());
                    }
                    newManga.setSource(mangaSourceId);
                    // Stamped with the current time on every successful fetch.
                    newManga.setUpdateTime(System.currentTimeMillis());

                    if (oldManga == null) {
                        // insert returns the new row id, which the chapters below need as their
                        // manga id.
                        long id = database.getMangaDao().insert(newManga);
                        newManga.setId(id);
                    } else {
                        database.getMangaDao().update(newManga);
                    }

                    // Every chapter is tagged with the manga's id, taken from either the old row
                    // or the insert, before the batch insert.
                    for (Chapter chapter : newManga.getChapters()) {
                        chapter.setMangaId(newManga.getId());
                    }
                    database.getChapterDao().insertChapters(newManga.getChapters());
                } catch (Exception e) {
                    stateLiveData.postValue(DetailState.UPDATE_FAILED);
                }
            }
        }).start();
    }
}
