/*
 * Stores reading mode and page background as ints in the default shared preferences and offers two
 * dialogs that edit them. Each dialog maps a list position to stored values through parallel
 * arrays. The mode dialog can hand over to the background dialog through its neutral button. Both
 * dialogs call the same listener after a write, so the caller can re-read the getters.
 */
package com.jalvivel.mangaleaf.model.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import ua.sytor.mangareader.R;

/**
 * Keeps the reader's mode and background in the default preferences. Layout type 717 scrolls
 * vertically and 356 horizontally; scroll type 717 reads left to right and 356 right to left, and
 * a horizontal layout with scroll type 356 also swaps the chapter buttons.
 */
public final class ReadingPreferences {

    private static final String LAYOUT_KEY = "settings_layout_type";
    private static final String SCROLL_KEY = "settings_scroll_type";
    private static final String BACKGROUND_KEY = "settings_background_color";

    /**
     * Parallel to R.array.settings_reading_modes: mode i sets layout type i and scroll type i.
     */
    private static final int[] LAYOUT_TYPES = new int[]{717, 356, 356};
    /**
     * Together with LAYOUT_TYPES, each position gives a distinct pair, so at most one mode matches
     * the stored values.
     */
    private static final int[] SCROLL_TYPES = new int[]{717, 717, 356};

    /**
     * Parallel to R.array.settings_reading_backgrounds.
     */
    private static final int[] BACKGROUND_COLORS = new int[]{Color.BLACK, Color.WHITE, Color.DKGRAY};

    private final Context context;
    private final SharedPreferences preferences;

    public ReadingPreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final int getLayoutType() {
        // 717 is the default of both getters, so with nothing stored the current mode is mode 0.
        return preferences.getInt(LAYOUT_KEY, 717);
    }

    public final int getScrollType() {
        return preferences.getInt(SCROLL_KEY, 717);
    }

    public final int getBackgroundColor() {
        return preferences.getInt(BACKGROUND_KEY, Color.BLACK);
    }

    /**
     * A tap on a mode stores it, closes the dialog and calls the listener, which gets no view. The
     * neutral button opens the background choice, which does the same.
     */
    public final void showReadingDialog(final View.OnClickListener listener) {
        // -1 leaves no item highlighted, which happens when the stored pair is in no row of the
        // table. With the defaults, 717 and 717, mode 0 is highlighted.
        int checked = -1;
        for (int i = 0; i < LAYOUT_TYPES.length; i++) {
            if (LAYOUT_TYPES[i] == getLayoutType() && SCROLL_TYPES[i] == getScrollType()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_reading_dialog_title)
                .setSingleChoiceItems(R.array.settings_reading_modes, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both keys go in one edit, so they are never stored half-changed. apply
                        // updates the in-memory values at once, so getters called by the listener
                        // already see the new mode.
                        preferences.edit()
                                .putInt(LAYOUT_KEY, LAYOUT_TYPES[which])
                                .putInt(SCROLL_KEY, SCROLL_TYPES[which])
                                .apply();
                        dialog.dismiss();
                        listener.onClick(null);
                    }
                })
                .setNeutralButton(R.string.settings_reading_background, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The button also closes this dialog, so the background choice replaces it
                        // rather than stacking over it. A mode that was not tapped first is not
                        // stored.
                        showBackgroundDialog(listener);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    private void showBackgroundDialog(final View.OnClickListener listener) {
        // As with modes, a stored colour missing from BACKGROUND_COLORS leaves nothing
        // highlighted; the default Color.BLACK is position 0.
        int checked = -1;
        for (int i = 0; i < BACKGROUND_COLORS.length; i++) {
            if (BACKGROUND_COLORS[i] == getBackgroundColor()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_reading_background)
                .setSingleChoiceItems(R.array.settings_reading_backgrounds, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putInt(BACKGROUND_KEY, BACKGROUND_COLORS[which]).apply();
                        dialog.dismiss();
                        listener.onClick(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }
}
