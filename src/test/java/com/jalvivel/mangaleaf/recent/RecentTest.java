/*
 * Checks the recent list end to end. A manga saved by store shows one row with the chapter to go
 * on with. The row's button starts MangaActivity for that chapter, a tap on a row being rebound is
 * ignored, and a settled tap opens the manga's detail screen. A confirmed long press then clears
 * the history, so the list shows its empty message and the chapter's read time returns to 0. row
 * runs frames and returns the only row, or null while the list is absent or holds other than one
 * row, so waits can poll it.
 */
package com.jalvivel.mangaleaf.recent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jalvivel.mangaleaf.db.DbAppTest;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;
import com.jalvivel.mangaleaf.ui.activity.manga.MangaActivity;
import com.jalvivel.mangaleaf.ui.fragment.recent.RecentMangaViewModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ua.sytor.mangareader.R;

public class RecentTest extends DbAppTest {

    private static View row(MainActivity activity) {
        frames();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Returning null unless there is exactly one child lets the waits below poll until the
        // list has settled on the single manga.
        return list == null || list.getChildCount() != 1 ? null : list.getChildAt(0);
    }

    @Test
    public void recentListsReadMangaWithChapterToGoOnWith() {
        Manga manga = store("Iron Lantern", IRON, 100, 300, 0);
        MainActivity activity = launch();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.recent, 0);
        // The wait also checks the chapter text, because the row can exist before it shows Chapter
        // 2.
        waitFor(() -> row(activity) != null
                && "Chapter 2".contentEquals(((TextView) row(activity).findViewById(R.id.chapter)).getText()));
        assertEquals("Iron Lantern", ((TextView) row(activity).findViewById(R.id.title)).getText().toString());

        row(activity).findViewById(R.id.button).performClick();
        // getNextStartedActivity takes the recorded start off the application's shadow, so the
        // intent checked is the one the button fired.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MangaActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes an absent extra fail the comparison with the real chapter id.
        assertEquals(manga.getChapters().get(1).getId(), started.getLongExtra("chapter_id", -1));

        // a tap on a row being rebound opens nothing
        View rebound = row(activity);
        ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().notifyDataSetChanged();
        rebound.performClick();
        assertEquals(R.id.recent, nav(activity).getCurrentDestination().getId());

        row(activity).performClick();
        assertEquals(R.id.detail, nav(activity).getCurrentDestination().getId());
        assertEquals(IRON, nav(activity).getBackStackEntry(R.id.detail).getArguments().getString("details_link"));
        // the list's view is gone, and its observer with it
        waitFor(() -> !ViewModelProviders.of(activity).get(RecentMangaViewModel.class).getMangas().hasObservers());
        // navigateUp goes back to recent, which rebuilds the list, so the row is polled again
        // before the long press.
        nav(activity).navigateUp();

        waitFor(() -> row(activity) != null);
        row(activity).performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            frames();
            return activity.findViewById(R.id.no_data_text).isShown();
        });
        assertEquals("Nothing read yet", ((TextView) activity.findViewById(R.id.no_data_text)).getText().toString());
        // The cast picks the long overload of assertEquals. Reading the latest chapter shows that
        // clearing resets its read time to 0 and leaves the chapter row in place.
        assertEquals(0, (long) off(() -> db().getChapterDao().getLatestChapter(manga.getId()).getReadTime()));
    }
}
