/*
 * Gives tests the texts of a RecyclerView's rows and a tap on the row showing a given text. Both
 * idle the main looper and then measure and lay the list out by hand, so rows produced by pending
 * main-thread work exist and are bound before they are read. click builds on rows, so the index it
 * finds matches the children laid out just before.
 */
package com.jalvivel.mangaleaf.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: the texts a list shows, and a tap on the row showing a text. */
public final class Screen {
    private Screen() {
    }

    /** Lays the list out and returns each shown row's text (the view textId in the row). */
    public static List<String> rows(RecyclerView list, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        // Measure specs of 0 are UNSPECIFIED, and the fixed 1000 by 4000 layout gives the list
        // room to create a child for every row that fits in that height.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must contain a TextView with textId, or this line throws.
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    public static void click(RecyclerView list, int textId, String text) {
        // A child's index equals its row index because rows reads a freshly laid-out list in
        // order. If several rows share the text, the first one is tapped.
        int index = rows(list, textId).indexOf(text);
        // The text being looked for is the failure message.
        assertTrue(text, index >= 0);
        list.getChildAt(index).performClick();
        // Idling after the tap runs its posted work, such as navigation or a dialog, before click
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
