/*
 * Each test launches MainActivity and polls the explore grid until its titles match a fixed list
 * from the source in use, acting only after that. Helpers read the grid by adapter position,
 * report which of the four state layouts are visible, and drive the toolbar menu, its search view
 * and list dialogs. intercept swaps the current source's OkHttp client by reflection so a test can
 * fail requests or hold them. screen() and the ExploreViewModel it yields are found through the
 * nav host's primary navigation fragment, so they refer to whichever destination is current.
 */
package com.jalvivel.mangaleaf.explore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivel.mangaleaf.AppTest;
import com.jalvivel.mangaleaf.model.settings.SourcePreferences;
import com.jalvivel.mangaleaf.model.source.MangaSource;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;
import com.jalvivel.mangaleaf.ui.fragment.explore.ExploreViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import ua.sytor.mangareader.R;

/** Explore screen (the start tab): grid, paging, source choice, filter, search and its loading states. */
public class ExploreTest extends AppTest {
    /**
     * Source 1's titles in grid order; most tests wait for exactly this list before acting.
     */
    private static final List<String> BATO = asList("Crimson Oath", "Iron Lantern", "Paper Moon Cafe", "The Hollow Bell", "Willow and Wind");

    /**
     * Set by start(); every helper reads it, so start() must run first.
     */
    private MainActivity activity;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.recycler);
    }

    /** Titles shown in the grid, in adapter order. */
    private List<String> titles() {
        RecyclerView grid = grid();
        // Sized to the adapter rather than to the attached children; positions without a bound
        // child stay null, so the list equals an expected one only after every item is laid out.
        String[] shown = new String[grid.getAdapter().getItemCount()];
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            int position = grid.getChildAdapterPosition(child);
            // Skips children being removed or moved, whose adapter position can be -1 or past the
            // current count.
            if (position >= 0 && position < shown.length) {
                shown[position] = ((TextView) child.findViewById(R.id.title)).getText().toString();
            }
        }
        return asList(shown);
    }

    private void waitTitles(List<String> expected) {
        try {
            waitFor(() -> titles().equals(expected));
        } catch (AssertionError e) {
            // Rethrown with the grid's last contents so a failure shows what was on screen.
            throw new AssertionError("grid shows " + titles() + ", expected " + expected);
        }
    }

    /** Which of BaseFragment's layouts are visible. */
    private String shown() {
        List<String> names = new ArrayList<>();
        // Names come from resource entry names, in this fixed order; a screen showing the list
        // with its empty notice yields "container no_data_layout".
        for (int id : new int[]{R.id.error_layout, R.id.loading_layout, R.id.container, R.id.no_data_layout}) {
            if (screen().getView().findViewById(id).getVisibility() == View.VISIBLE) {
                names.add(activity.getResources().getResourceEntryName(id));
            }
        }
        return String.join(" ", names);
    }

    private Menu toolbarMenu(int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Waits until the item is present, since a missing item would make findItem return null.
        waitFor(() -> menu.findItem(id) != null);
        return menu;
    }

    private MenuItem menu(int id) {
        return toolbarMenu(id).findItem(id);
    }

    private void openMenu(int id) {
        toolbarMenu(id).performIdentifierAction(id, 0);
    }

    private AlertDialog pick(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list row at position, passing position as the id too; the dialog is returned
        // so the caller can press its buttons.
        dialog.getListView().performItemClick(null, position, position);
        return dialog;
    }

    /** Sends the current source's requests through the interceptor. */
    private void intercept(Interceptor interceptor) throws ReflectiveOperationException {
        MangaSource source = ViewModelProviders.of(screen()).get(ExploreViewModel.class).getMangaSource().getValue();
        // setClient is not public, so it is looked up and made accessible; the new client carries
        // only the given interceptor and serves the source this ViewModel currently holds.
        Method setClient = MangaSource.class.getDeclaredMethod("setClient", OkHttpClient.class);
        setClient.setAccessible(true);
        // Only the current source object gets the client, so a test changing source after this
        // would lose the interceptor.
        setClient.invoke(source, new OkHttpClient.Builder().addInterceptor(interceptor).build());
    }

    private void search(String query) {
        MenuItem item = menu(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    @Test
    public void gridPagesThroughTheSource() {
        start();
        waitTitles(BATO);
        // The grid lays out three columns.
        assertEquals(3, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        assertEquals("container", shown());
    }

    @Test
    public void emptyFailedAndRetryStates() throws Exception {
        start();
        waitTitles(BATO);
        search("zzz");
        // With no results, both the list container and the no-data layout are visible.
        waitFor(() -> shown().equals("container no_data_layout"));
        assertEquals("No manga found", ((TextView) activity.findViewById(R.id.no_data_text)).getText().toString());

        // the network goes away; closing search reloads and fails
        boolean[] offline = {true};
        // offline is a one-element array so the interceptor sees the change made later in the
        // test.
        intercept(chain -> {
            if (offline[0]) throw new IOException("offline");
            return chain.proceed(chain.request());
        });
        menu(R.id.search).collapseActionView();
        waitFor(() -> shown().equals("error_layout"));

        offline[0] = false;
        activity.findViewById(R.id.reload_button).performClick();
        // Reload shows the loading layout synchronously, before the request returns.
        assertEquals("loading_layout", shown());
        waitTitles(BATO);
        assertEquals("container", shown());

        // the failure is over: back from a manga's detail, the list shows
        grid().getChildAt(1).performClick();
        // Clicking an item opens the detail, and a null grid means the explore view is gone.
        waitFor(() -> grid() == null);
        NavHostFragment.findNavController(screen()).navigateUp();
        waitFor(() -> grid() != null && shown().equals("container"));
    }

    @Test
    public void chooseSource() {
        start();
        waitTitles(BATO);
        openMenu(R.id.source);
        // Position 3 in the source dialog selects the source whose id is 4, as the preference
        // check shows.
        pick(3);
        waitTitles(asList("Ashen Crown", "Dragon Courier", "Sugar Rush Club", "Silent Lighthouse", "Moonlit Orchard"));
        assertEquals(4, new SourcePreferences(activity).getSourceId());
    }

    @Test
    public void filterSortAndGenre() {
        // Source 2 is chosen through the preference before launch, so the first grid comes from
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("settings_source_id", 2).commit();
        start();
        waitTitles(asList("Blade of Ash", "Sky Forge", "Lunch Break Love", "Night Archive", "Garden of Stars"));
        openMenu(R.id.filters);
        pick(2); // sort: Latest
        // Confirming the genre dialog applies both choices, leaving only two titles in the chosen
        // order.
        pick(19).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // genre: Romance
        waitTitles(asList("Garden of Stars", "Lunch Break Love"));
    }

    @Test
    public void searchAndClose() {
        start();
        waitTitles(BATO);
        search("moon");
        waitTitles(asList("Paper Moon Cafe"));
        menu(R.id.search).collapseActionView();
        waitTitles(BATO);
    }

    @Test
    public void closingSearchWhileItLoadsShowsThePlainList() throws Exception {
        start();
        waitTitles(BATO);
        CountDownLatch sent = new CountDownLatch(1);
        CompletableFuture<Void> answer = new CompletableFuture<>();
        // The interceptor counts the latch down once a request reaches it, then blocks that
        // request's thread until the test completes answer.
        intercept(chain -> {
            sent.countDown();
            answer.join();
            return chain.proceed(chain.request());
        });
        search("moon");
        // The search request is now held, so closing search happens while it is still loading.
        waitFor(() -> sent.getCount() == 0);
        // closed before the search's answer comes: the answer is dropped and the plain list loads
        menu(R.id.search).collapseActionView();
        // The held request is released only after closing search.
        answer.complete(null);
        waitFor(() -> shown().equals("container"));
        waitTitles(BATO);
    }

    @Test
    public void detailLetsGoOfTheGridAndBackShowsItAgain() {
        start();
        waitTitles(BATO);
        // The ViewModel is taken before leaving so its observers can be checked after the grid's
        // view is destroyed.
        ExploreViewModel model = ViewModelProviders.of(screen()).get(ExploreViewModel.class);
        grid().getChildAt(1).performClick();
        // the grid's view is gone, and its observers with it
        waitFor(() -> !model.getMangaSource().hasObservers());
        // every page is loaded: the list shows again, not the loading state
        NavHostFragment.findNavController(screen()).navigateUp();
        waitFor(() -> grid() != null && shown().equals("container"));
        // The titles come back in the same order as before the detail was opened.
        assertEquals(BATO, titles());
    }
}
