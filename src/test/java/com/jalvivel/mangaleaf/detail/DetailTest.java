/*
 * Covers the manga detail screen: the first fetch and its storage, how the screen drops its
 * LiveData observers when the queue screen replaces it, the adult-content confirmation, a toolbar
 * refresh that keeps favourite fields, and failed fetches. Each test launches MainActivity, opens
 * the detail for source 1 and a link, and polls through waitText, since loading finishes
 * asynchronously. Stored state is read back through the DAOs inside off(...) and compared with
 * what the screen shows.
 */
package com.jalvivel.mangaleaf.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.jalvivel.mangaleaf.db.DbAppTest;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.model.source.MangaSource;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;
import com.jalvivel.mangaleaf.ui.fragment.detail.DetailViewModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;
import java.util.Locale;

import me.gujun.android.taggroup.TagGroup;
import ua.sytor.mangareader.R;

public class DetailTest extends DbAppTest {

    /**
     * Returns null while the view is not in the hierarchy, so a poll can keep going instead of
     * throwing.
     */
    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Polls until the TextView with this id shows exactly expected; calling equals on expected
     * tolerates the null that text returns while the view is absent.
     */
    private static void waitText(MainActivity activity, int id, String expected) {
        waitFor(() -> {
            frames();
            return expected.equals(text(activity, id));
        });
    }

    @Test
    public void firstOpenFetchesStoresAndShowsTheManga() {
        MainActivity activity = launch();
        openDetail(activity, 1, IRON);
        waitText(activity, R.id.title, "Iron Lantern");

        Manga stored = off(() -> db().getMangaDao().getMangaByUrl(IRON));
        assertEquals(1, stored.getSource());
        // The three pipe-joined tags match the three tags asserted on the tag group below.
        assertEquals("Action|Adventure|Fantasy", stored.getTags());
        assertEquals(3, (int) off(() -> db().getChapterDao().getChaptersByMangaId(stored.getId()).size()));

        assertEquals("Aki Tanaka", text(activity, R.id.author_text));
        assertEquals("Ren Mori", text(activity, R.id.artist_text));
        assertEquals("Ongoing", text(activity, R.id.status_text));
        assertFalse(activity.findViewById(R.id.release_ll).isShown());
        assertEquals("Bato", text(activity, R.id.source_text));
        // The expected date is built with the same pattern from the stored update time, so the
        // check does not depend on when the test runs.
        GregorianCalendar updated = new GregorianCalendar(Locale.ENGLISH);
        updated.setTimeInMillis(stored.getUpdateTime());
        assertEquals(DateFormat.format("MMM dd HH:mm", updated).toString(), text(activity, R.id.last_updated_text));
        assertEquals(3, ((TagGroup) activity.findViewById(R.id.tag_group)).getTags().length);
        // The cover loads on its own, so it is polled for last instead of asserted at once.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void tabsLetGoOfTheirViewsOnTheQueueScreenAndShowTheMangaAfter() {
        MainActivity activity = launch();
        openDetail(activity, 1, IRON);
        waitText(activity, R.id.title, "Iron Lantern");
        // The detail is the nav host's primary navigation fragment; its ViewModel is taken now so
        // it can still be inspected after the view is destroyed.
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        DetailViewModel model = ViewModelProviders.of(detail).get(DetailViewModel.class);
        // The download button moves to the queue screen, and a null view means the detail's view
        // was torn down while the fragment stays on the back stack.
        activity.findViewById(R.id.download).performClick();
        waitFor(() -> detail.getView() == null);
        // With the view gone, none of the three LiveData may keep an observer.
        assertFalse(model.getMangaLiveData().hasObservers());
        assertFalse(model.getStateLiveData().hasObservers());
        assertFalse(model.getChaptersLiveData().hasObservers());

        // Going back rebuilds the view, and the title showing again proves the observers were
        // attached anew.
        nav(activity).navigateUp();
        waitText(activity, R.id.title, "Iron Lantern");
    }

    @Test
    public void adultMangaAsksBeforeShowing() {
        MangaSource source = MangaSource.MangaSourceFactory.instance.create(1);
        // A tag string counts as adult when it contains "Mature" among other genres or is "SMUT"
        // alone; ordinary genres and an empty string do not.
        assertTrue(source.containsAdultTag("Action|Drama|Mature"));
        assertTrue(source.containsAdultTag("SMUT"));
        assertFalse(source.containsAdultTag("Comedy|Romance"));
        assertFalse(source.containsAdultTag(""));

        MainActivity activity = launch();
        // Series 1003 is the one titled "Crimson Oath" below; its adult tag makes a confirmation
        // dialog appear before the detail.
        openDetail(activity, 1, "https://bato.to/series/1003");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining leaves the detail, and the poll waits until the explore destination is
        // current.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.explore);

        openDetail(activity, 1, "https://bato.to/series/1003");
        // Opening again must show a new dialog, so the declined answer was not remembered;
        // comparing with the first dialog rules out reading the stale one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        ((AlertDialog) second).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !second.isShowing());
        // Accepting stores the adult preference as true and keeps the detail destination with the
        // manga shown.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.is_adult_key), false));
        assertEquals(R.id.detail, nav(activity).getCurrentDestination().getId());
        assertEquals("Crimson Oath", text(activity, R.id.title));

        nav(activity).navigateUp();
        openDetail(activity, 1, "https://bato.to/series/1003");
        waitText(activity, R.id.title, "Crimson Oath");
        frames();
        // The third opening raises no dialog: the latest dialog is still the one accepted before.
        assertTrue(ShadowDialog.getLatestDialog() == second);
    }

    @Test
    public void menuRefreshUpdatesTheStoredMangaAndKeepsItFavourite() {
        // The stored row starts with a different title and is made favourite with date 42, so
        // refresh must overwrite the title while keeping both favourite fields.
        Manga old = store("Old title", IRON);
        old.setFavorite(1);
        old.setFavoriteDate(42);
        off(() -> {
            db().getMangaDao().update(old);
            return null;
        });
        MainActivity activity = launch();
        openDetail(activity, 1, IRON);
        waitText(activity, R.id.title, "Old title");
        frames();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the refresh item exists and handled the
        // call.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.refresh, 0));
        waitText(activity, R.id.title, "Iron Lantern");
        waitText(activity, R.id.snackbar_text, "Updated");

        Manga stored = off(() -> db().getMangaDao().getMangaByUrl(IRON));
        // The same id shows the refresh updated the existing row instead of inserting another.
        assertEquals(old.getId(), stored.getId());
        assertEquals(1, stored.getFavorite());
        assertEquals(42, stored.getFavoriteDate());
        // Chapters are looked up under the old id, so they were attached to the kept row.
        assertEquals(3, (int) off(() -> db().getChapterDao().getChaptersByMangaId(old.getId()).size()));
    }

    @Test
    public void failedFetchShowsFailedStateOrKeepsStoredMangaWithRetrySnackbar() {
        MainActivity activity = launch();
        // Nothing is stored for this link and its host cannot be fetched, so the screen falls back
        // to its error layout.
        openDetail(activity, 1, "https://unknown.invalid/series/1");
        waitFor(() -> activity.findViewById(R.id.error_layout).isShown());

        // For the second link a manga is stored first, so the failed fetch keeps the stored title
        // on screen instead of the error layout.
        store("Kept title", "https://unknown.invalid/series/2");
        nav(activity).navigateUp();
        openDetail(activity, 1, "https://unknown.invalid/series/2");
        waitText(activity, R.id.title, "Kept title");
        frames();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        // The failure is reported only as a snackbar, with the title still shown and no error
        // layout.
        waitText(activity, R.id.snackbar_text, "Update failed");
        assertTrue(activity.findViewById(R.id.title).isShown());
        assertFalse(activity.findViewById(R.id.error_layout).isShown());

        // The first snackbar's view is kept so the poll below can tell a new snackbar from the old
        // one.
        View failed = activity.findViewById(R.id.snackbar_text);
        // The snackbar action retries; the fetch fails again, so a different snackbar view with
        // "Update failed" must appear.
        activity.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> {
            frames();
            return activity.findViewById(R.id.snackbar_text) != failed
                    && "Update failed".equals(text(activity, R.id.snackbar_text));
        });
    }
}
