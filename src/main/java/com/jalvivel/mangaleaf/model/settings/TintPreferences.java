/*
 * Holds tint on/off, colour and intensity under three preference keys and combines colour and
 * intensity into one ARGB int. The dialog keeps its pending choice in local state, a one-slot
 * array and the seek bar, and writes nothing until OK. List position 0 means off, and any position
 * i above that is COLORS[i - 1].
 */
package com.jalvivel.mangaleaf.model.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import ua.sytor.mangareader.R;

/**
 * Keeps the reader's tint overlay in the default preferences: whether it is on, its colour and its
 * intensity, which becomes the overlay's alpha (0 to 255).
 */
public final class TintPreferences {

    private static final String ENABLED_KEY = "settings_tint_enabled";
    private static final String COLOR_KEY = "settings_tint_color";
    private static final String INTENSITY_KEY = "settings_tint_intensity";

    /**
     * Parallel to R.array.settings_tint_colors after its first item, which turns the tint off.
     */
    private static final int[] COLORS = new int[]{0xFFFFB300, 0xFFFF6D00, 0xFFD50000, 0xFF2962FF, 0xFF000000};

    private final Context context;
    private final SharedPreferences preferences;

    public TintPreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final boolean isEnabled() {
        return preferences.getBoolean(ENABLED_KEY, false);
    }

    private int getColor() {
        return preferences.getInt(COLOR_KEY, COLORS[0]);
    }

    private int getIntensity() {
        // 64 out of 255 is the intensity before any is stored.
        return preferences.getInt(INTENSITY_KEY, 64);
    }

    /**
     * The colour with the intensity as its alpha.
     */
    public final int getTintWithIntensity() {
        // Masking drops the stored colour's own alpha so the intensity takes its place: intensity
        // 64 with 0xFFFFB300 gives 0x40FFB300. The shift fills only the alpha byte while the
        // intensity stays within 0 to 255, the seek bar's range.
        return (getIntensity() << 24) | (getColor() & 0x00FFFFFF);
    }

    /**
     * The list picks the colour (or off) and the bar the intensity; OK stores both and calls the
     * listener, which gets no view.
     */
    public final void showTintDialog(final View.OnClickListener listener) {
        // A one-slot array is used because the click listener can capture only effectively final
        // locals but must change the choice; 0 is the off row.
        final int[] selection = new int[]{0};
        // Only an enabled tint preselects its colour: a stored 0xFFD50000, index 2, selects row 3.
        // A disabled tint, or a colour not in COLORS, opens on the off row.
        if (isEnabled()) {
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i] == getColor()) {
                    selection[0] = i + 1;
                }
            }
        }
        final SeekBar intensityBar = new SeekBar(context);
        intensityBar.setMax(255);
        intensityBar.setProgress(getIntensity());
        // 24 dp converted to pixels; on a screen with density 2 that is 48.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        intensityBar.setPadding(padding, padding, padding, padding);
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_tint_dialog_title)
                .setSingleChoiceItems(R.array.settings_tint_colors, selection[0], new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Nothing is dismissed here, so the user can still move the bar before
                        // pressing OK.
                        selection[0] = which;
                    }
                })
                .setView(intensityBar)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preferences.edit()
                                .putBoolean(ENABLED_KEY, selection[0] != 0)
                                .putInt(INTENSITY_KEY, intensityBar.getProgress());
                        // Choosing off writes no colour, so the previously stored one stays, while
                        // the intensity is saved either way.
                        if (selection[0] != 0) {
                            editor.putInt(COLOR_KEY, COLORS[selection[0] - 1]);
                        }
                        editor.apply();
                        listener.onClick(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }
}
