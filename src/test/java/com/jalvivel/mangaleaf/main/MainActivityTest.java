/*
 * Sets the stored theme and start tab, then builds the main activity and checks what it shows at
 * start: the theme resource, the current destination, the action bar title, the drawer items in
 * order, and the header's version text. The preferences are written before setup because the
 * activity reads them while it is built. The last step shows that the start tab leaves nothing
 * beneath it, so Back finishes the activity.
 */
package com.jalvivel.mangaleaf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.jalvivel.mangaleaf.AppTest;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.sytor.mangareader.R;

/** Start: the launcher applies the stored theme and start tab and shows the drawer with the version. */
public class MainActivityTest extends AppTest {
    @Test
    public void startAppliesThemeAndStartTab() {
        // commit writes synchronously, so the values are stored before buildActivity runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("theme", "dark").putString("start_tab", "favorites").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(R.style.AppThemeDark, activity.getThemeResId());
        assertEquals(R.id.favorite, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        // The action bar title follows the label of the start destination.
        assertEquals("Favorites", activity.getSupportActionBar().getTitle().toString());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        Menu menu = drawer.getMenu();
        List<String> items = new ArrayList<>();
        // The titles are collected in menu order, so the next assertion fixes both which items
        // exist and their order.
        for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Explore", "Favorites", "Recent", "Local", "Download", "Settings"), items);
        assertEquals("Version 1.0", ((TextView) drawer.getHeaderView(0).findViewById(R.id.version_text_view)).getText().toString());

        // the start tab replaced explore: Back leaves the app
        activity.onBackPressed();
        // isFinishing is true only if no earlier destination, such as explore, was left on the
        // back stack.
        assertTrue(activity.isFinishing());
    }
}
