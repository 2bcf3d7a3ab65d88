/*
 * Opens the detail destination for a manga clicked in the favorites list. Its source number and
 * detail link go in a Bundle under the keys manga_source and details_link.
 */
package com.jalvivel.mangaleaf.ui.fragment.favorite;

import android.os.Bundle;

import androidx.navigation.NavController;

import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.utils.DataCallback;

import ua.sytor.mangareader.R;

public final class FavoriteMangaClickListener implements DataCallback {

    final NavController navController;

    FavoriteMangaClickListener(NavController navController) {
        this.navController = navController;
    }

    @Override
    public void onResult(Manga manga) {
        Bundle bundle = new Bundle();
        bundle.putInt("manga_source", manga.getSource());
        bundle.putString("details_link", manga.getDetailLink());
        navController.navigate(R.id.detail, bundle);
    }

}
