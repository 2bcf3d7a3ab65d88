/*
 * Drives the favourites flow in the running main activity: it opens a manga's detail screen,
 * toggles its favourite mark, and checks both the stored flag and the favourites list reached
 * through the drawer. favorite reads the stored flag through off, and drawer fires a
 * navigation-drawer menu item the way a selection would. Each UI step waits for its asynchronous
 * result before the next one acts. A tap on a row during a rebind must be ignored, a settled tap
 * must open the detail screen with the manga's link, and clearing the mark must leave the
 * empty-list message.
 */
package com.jalvivel.mangaleaf.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jalvivel.mangaleaf.db.DbAppTest;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;
import com.jalvivel.mangaleaf.ui.fragment.favorite.FavoriteViewModel;

import org.junit.Test;

import ua.sytor.mangareader.R;

public class FavoriteTest extends DbAppTest {

    /**
     * If the DAO returns null for the link, the chained getFavorite call throws, so the poll fails
     * rather than reading as 0.
     */
    private static int favorite(String link) {
        return off(() -> db().getMangaDao().getMangaByUrl(link).getFavorite());
    }

    /**
     * performIdentifierAction with flags 0 runs the item's action directly, the same path a drawer
     * selection takes, without opening the drawer.
     */
    private static void drawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void favouriteToggleFillsAndEmptiesTheFavoritesList() {
        MainActivity activity = launch();
        openDetail(activity, 1, IRON);
        // The favourite button is only clicked once the detail screen has bound its title, so the
        // click acts on the loaded manga.
        waitFor(() -> {
            TextView title = activity.findViewById(R.id.title);
            return title != null && "Iron Lantern".contentEquals(title.getText());
        });
        activity.findViewById(R.id.favorite).performClick();
        waitFor(() -> favorite(IRON) == 1);

        drawer(activity, R.id.favorite);
        // The list fills asynchronously after navigation, so frames runs on every poll to let
        // layout create the row before the child count is read.
        waitFor(() -> {
            frames();
            RecyclerView list = activity.findViewById(R.id.recycler);
            return list != null && list.getChildCount() == 1;
        });
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals("Iron Lantern", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // a tap on a row being rebound opens nothing
        list.getAdapter().notifyDataSetChanged();
        // Right after notifyDataSetChanged the row has no settled position, so this tap must leave
        // the favourites destination unchanged. After frames, the same tap navigates.
        list.getChildAt(0).performClick();
        assertEquals(R.id.favorite, nav(activity).getCurrentDestination().getId());
        frames();
        list.getChildAt(0).performClick();
        assertEquals(R.id.detail, nav(activity).getCurrentDestination().getId());
        // the list's view is gone, and its observer with it
        waitFor(() -> !ViewModelProviders.of(activity).get(FavoriteViewModel.class).getFavorites().hasObservers());
        assertEquals(IRON, nav(activity).getBackStackEntry(R.id.detail).getArguments().getString("details_link"));

        // After navigating, the detail screen has to be shown again before its favourite button is
        // toggled off.
        waitFor(() -> activity.findViewById(R.id.favorite) != null && activity.findViewById(R.id.favorite).isShown());
        activity.findViewById(R.id.favorite).performClick();
        waitFor(() -> favorite(IRON) == 0);
        drawer(activity, R.id.favorite);
        waitFor(() -> {
            frames();
            TextView empty = activity.findViewById(R.id.no_data_text);
            return empty != null && empty.isShown();
        });
        assertEquals("No favorites yet", ((TextView) activity.findViewById(R.id.no_data_text)).getText().toString());
        // The adapter itself must hold zero items, not just sit hidden behind the empty message.
        assertTrue(((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount() == 0);
    }
}
