/*
 * Gives the favorites screen the LiveData that the DAO's observeFavoriteManga returns from the
 * app's MangaDatabase. The LiveData is fetched once in the constructor and getFavorites returns it
 * unchanged, so every observer shares the same stream.
 */
package com.jalvivel.mangaleaf.ui.fragment.favorite;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalvivel.mangaleaf.model.db.MangaDatabase;
import com.jalvivel.mangaleaf.model.db.entities.Manga;

import java.util.List;

public final class FavoriteViewModel extends AndroidViewModel {

    private final MangaDatabase database;
    private final LiveData<List<Manga>> favorites;

    public FavoriteViewModel(Application application) {
        super(application);

        this.database = MangaDatabase.companion.getDatabase(application);
        this.favorites = database.getMangaDao().observeFavoriteManga();
    }

    public final LiveData<List<Manga>> getFavorites() {
        return favorites;
    }

}
