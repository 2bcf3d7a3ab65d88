/*
 * Turns a chosen Manga into a navigation to the detail destination. The manga's source and detail
 * link travel as arguments.
 */
package com.jalvivel.mangaleaf.ui.fragment.recent;

import android.os.Bundle;

import androidx.navigation.NavController;

import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.utils.DataCallback;

import ua.sytor.mangareader.R;

public final class MangaDetailNavigator implements DataCallback {

    final NavController navController;

    @Override
    public void onResult(Manga manga) {
        Bundle args = new Bundle();
        int source = manga.getSource();
        args.putInt("manga_source", source);
        String detailLink = manga.getDetailLink();
        args.putString("details_link", detailLink);
        // The argument keys are plain strings, so renaming one here changes what the detail
        // destination receives.
        this.navController.navigate(R.id.detail, args);
    }

    MangaDetailNavigator(NavController navController) {
        this.navController = navController;
    }
}
