package com.jalvivel.mangaleaf.ui.fragment.explore;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.model.source.MangaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the explore list, load errors and the current source. Nothing loads or searches until a
 * source has been set.
 */
public final class ExploreViewModel extends AndroidViewModel {

    private long startTime;
    private boolean loading;

    private final MutableLiveData<ArrayList<Manga>> mangas = new MutableLiveData<>();
    private final MutableLiveData<Exception> errors = new MutableLiveData<>();
    private final MutableLiveData<MangaSource> mangaSource = new MutableLiveData<>();

    public ExploreViewModel(Application application) {
        super(application);
    }

    public final MutableLiveData<ArrayList<Manga>> getMangas() {
        return mangas;
    }

    /**
     * Clears the list so the next load starts over in the new mode. The same source is then posted
     * again so observers react to the mode change. Does nothing when no source is set.
     */
    public final void applySourceState(MangaSource.Mode state) {
        MangaSource source = mangaSource.getValue();
        if (source != null) {
            source.setMode(state);
            // A load still running in the old mode no longer matches, so its results are dropped
            startTime = 0;
            mangas.setValue(null);
            mangaSource.setValue(source);
        }
    }

    public final void search(String query) {
        MangaSource source = mangaSource.getValue();
        if (source != null) {
            // The query goes in through setSearchQuery before the switch to SEARCH mode.
            source.setSearchQuery(query);
            applySourceState(MangaSource.Mode.SEARCH);
        }
    }

    public final MutableLiveData<Exception> getErrors() {
        return errors;
    }

    public final MutableLiveData<MangaSource> getMangaSource() {
        return mangaSource;
    }

    public final void loadMangas() {
        MangaSource source = mangaSource.getValue();
        if (source == null)
            return;
        // Skips the call while a load is already running, or when source.isReady() is true.
        if (loading || source.isReady()) {
            return;
        }

        loading = true;
        // Each request records its own start time. A newer request changes startTime, so the older
        // one no longer matches.
        startTime = System.currentTimeMillis();
        long requestTime = startTime;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ArrayList<Manga> result = null;
                try {
                    // New results are appended to a copy of the current list, so the list shown
                    // is not changed off the main thread. After a reset the list is null, so a new
                    // one is started.
                    ArrayList<Manga> mangas = ExploreViewModel.this.getMangas().getValue();
                    if (mangas == null) {
                        mangas = new ArrayList<>();
                    } else {
                        mangas = new ArrayList<>(mangas);
                    }
                    List<Manga> toAdd = source.listManga();

                    // Results of a request that was superseded by a newer one are dropped
                    if (requestTime == startTime) {
                        mangas.addAll(toAdd);
                        result = mangas;
                    }
                } catch (Exception e) {
                    getErrors().postValue(e);
                    e.printStackTrace();
                }

                // The flag is cleared after both success and failure, so later calls can load
                // again. The list is set and the flag cleared together on the main thread, so the
                // next load appends to the list shown.
                final ArrayList<Manga> loaded = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        loading = false;
                        if (requestTime != startTime || source != mangaSource.getValue()) {
                            // A mode or source change while this ran skipped its own load, and
                            // this one may have moved the source's page, so that load starts over.
                            mangaSource.getValue().reset();
                            loadMangas();
                        } else if (loaded != null) {
                            ExploreViewModel.this.getMangas().setValue(loaded);
                            // A failure before this load is over, and a new view doesn't show it
                            getErrors().setValue(null);
                        }
                    }
                });
            }
        }).start();
    }

}
