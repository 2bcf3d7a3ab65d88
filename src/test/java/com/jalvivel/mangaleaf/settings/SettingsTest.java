/*
 * Opens settings through the drawer and drives four preferences as a user would, checking each
 * stored value in the default shared preferences. screen returns the nav host's current fragment,
 * settings casts it to a preference fragment, and choose clicks a list preference and then picks
 * an entry in its dialog. Changing the theme recreates the activity, so the controller is kept and
 * the new instance is read once it replaces the first.
 */
package com.jalvivel.mangaleaf.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.jalvivel.mangaleaf.AppTest;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;
import com.jalvivel.mangaleaf.ui.fragment.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ua.sytor.mangareader.R;

/** Settings, opened from the drawer: clear cache, adult switch, start tab, theme. */
public class SettingsTest extends AppTest {
    /**
     * The first activity instance. The test compares it with controller.get() to detect the
     * recreation.
     */
    private MainActivity activity;

    private Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment is the current destination's fragment, and it changes
        // with every navigation, so it is looked up fresh on each call.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private PreferenceFragmentCompat settings() {
        // The cast throws unless settings is the current screen, so this is only used after the
        // wait for SettingsFragment.
        return (PreferenceFragmentCompat) screen();
    }

    /** Clicks a list preference and picks an entry in its dialog, as the user does. */
    private void choose(String key, int position) {
        settings().findPreference(key).performClick();
        // The dialog is waited for until it is showing, because clicking the preference may open
        // it through posted work.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsFromTheDrawer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        waitFor(() -> screen() instanceof SettingsFragment);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        settings().findPreference("clear_cached").performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // Clear cache opens the system's app details page for the app's own package instead of
        // clearing anything in place.
        assertEquals("package:ua.sytor.mangareader", details.getDataString());

        settings().findPreference("is_adult").performClick();
        // One click on the switch stores true, and the false default makes an unset value fail.
        assertTrue(preferences.getBoolean("is_adult", false));

        // Entry 2 of the start tab list stores "recent", and entry 1 of the theme list below
        // stores "dark".
        choose("start_tab", 2);
        assertEquals("recent", preferences.getString("start_tab", null));

        choose("theme", 1);
        assertEquals("dark", preferences.getString("theme", null));
        // The theme change replaces the controller's activity, and the new instance must carry the
        // dark theme.
        waitFor(() -> controller.get() != activity);
        assertEquals(R.style.AppThemeDark, controller.get().getThemeResId());
    }
}
