/*
 * Loads the manga the database reports as offline on a worker thread and holds them in a LiveData
 * list for the screen to observe. The constructor gets the database through the companion accessor
 * and starts with an empty LiveData. loadDownloadedMangas has to be called to fill it, and each
 * call starts a new thread that replaces the value.
 */
package com.jalvivel.mangaleaf.ui.fragment.download;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalvivel.mangaleaf.model.db.MangaDatabase;
import com.jalvivel.mangaleaf.model.db.entities.Manga;

import java.util.ArrayList;
import java.util.List;

public final class DownloadViewModel extends AndroidViewModel {

    private final MangaDatabase database;

    private final MutableLiveData<ArrayList<Manga>> downloadedMangas;

    public final MangaDatabase getDatabase() {
        return this.database;
    }

    public final MutableLiveData<ArrayList<Manga>> getDownloadedMangas() {
        return this.downloadedMangas;
    }

    // Reads the list on a background thread and posts it to the LiveData
    public final void loadDownloadedMangas() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                List<Manga> list = DownloadViewModel.this.getDatabase().getMangaDao().getOfflineManga();

                // postValue is needed instead of setValue because this runs off the main thread.
                // The result is copied into a new ArrayList to fit the LiveData's ArrayList type.
                DownloadViewModel.this.getDownloadedMangas().postValue(new ArrayList<Manga>(list));
            }
        }).start();
    }

    public DownloadViewModel(Application application) {
        super(application);
        this.database = MangaDatabase.companion.getDatabase(application);
        this.downloadedMangas = new MutableLiveData<>();
    }
}
