/*
 * Maps between the stored source id and a position in the source list dialog, shifting by one each
 * way, and calls a caller-supplied listener once the new id is stored.
 */
package com.jalvivel.mangaleaf.model.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import ua.sytor.mangareader.R;

/**
 * Keeps the chosen source in the default preferences. The stored id is the 1-based code that
 * MangaSource's factory takes, and R.array.sources lists the sources in that order.
 */
public final class SourcePreferences {

    private static final String SOURCE_KEY = "settings_source_id";

    private final Context context;
    private final SharedPreferences preferences;

    public SourcePreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final int getSourceId() {
        // With nothing stored the id is 1, the first entry of R.array.sources.
        return preferences.getInt(SOURCE_KEY, 1);
    }

    /**
     * A tap on a source stores it, closes the dialog and then calls the listener, even when the
     * same source is picked again. The listener gets no view.
     */
    public final void showSourceDialog(final View.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_source_dialog_title)
                .setSingleChoiceItems(R.array.sources, getSourceId() - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Adds the one back, so tapping position 2 stores 3. apply makes the new
                        // id visible to getSourceId at once, before the listener runs.
                        preferences.edit().putInt(SOURCE_KEY, which + 1).apply();
                        dialog.dismiss();
                        listener.onClick(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }
}
