/*
 * Runs a two-step picker: a tap in the single-choice sort list leads straight into a multi-choice
 * genre list. Only that second dialog's OK writes the shared fields sortSelection and
 * selectedTags. The sort list opens with sortSelection highlighted and the genre list with
 * selectedTags ticked. Callers should read the getters after the listener fires, because the
 * fields only change then.
 */
package com.jalvivel.mangaleaf.model.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import ua.sytor.mangareader.R;

/**
 * Asks for a sort and then for genres of the current source. The picks are positions in the
 * arrays the dialog was shown with: sortSelection in the source's getSortOptions() (its sort labels),
 * selectedTags in its getGenreOptions() (its genre labels), in ascending order. They are kept only
 * for the life of this object and belong to the current source; clearSelection drops them when
 * the source changes.
 */
public final class FilterDialog {

    private final Context context;
    private int sortSelection;
    private ArrayList<Integer> selectedTags = new ArrayList<>();

    public FilterDialog(Context context) {
        this.context = context;
    }

    public final int getSortSelection() {
        return sortSelection;
    }

    public final ArrayList<Integer> getSelectedTags() {
        return selectedTags;
    }

    public final void clearSelection() {
        // Position 0 is the first sort option, so a cleared dialog opens with that one highlighted
        // and no genre ticked.
        sortSelection = 0;
        selectedTags = new ArrayList<>();
    }

    /**
     * A tap on a sort opens the genre dialog; OK there stores both picks and calls the listener,
     * which gets no view. Cancelling either dialog keeps the previous picks.
     */
    public final void showFilterDialog(String[] sortLabels, final String[] genreLabels, boolean supportsSearch, final View.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_filter_sort_title)
                .setSingleChoiceItems(sortLabels, sortSelection, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The tapped position goes forward as a parameter, not into sortSelection,
                        // so it is kept only if the genre dialog ends with OK.
                        showGenreDialog(which, genreLabels, listener);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    private void showGenreDialog(final int sort, String[] genreLabels, final View.OnClickListener listener) {
        // One flag per genre label. Every stored tag must be below genreLabels.length, which holds
        // while the labels are the ones the tags were picked from.
        final boolean[] checked = new boolean[genreLabels.length];
        for (Integer tag : selectedTags) {
            checked[tag] = true;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_filter_genres_title)
                .setMultiChoiceItems(genreLabels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Keeps the array in step with the list, so OK reads the ticks as they
                        // stand.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        ArrayList<Integer> tags = new ArrayList<>();
                        // Scanning by index yields the tags in ascending order: ticks at 4 and 1
                        // give [1, 4].
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                tags.add(i);
                            }
                        }
                        sortSelection = sort;
                        // A new list replaces the old one, so a list the caller got earlier from
                        // getSelectedTags is not changed.
                        selectedTags = tags;
                        // Runs after both fields are written, so the listener sees the new picks.
                        listener.onClick(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }
}
