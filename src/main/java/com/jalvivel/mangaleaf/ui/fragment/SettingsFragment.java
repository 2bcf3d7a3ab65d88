/*
 * Shows the app's preference screen from an XML resource. Tapping the cache-clearing entry opens
 * the system app-details screen. A change to the theme preference recreates the host activity. The
 * change listener is registered in onResume and removed in onPause, so theme changes are only
 * handled while the fragment is in the foreground.
 */
package com.jalvivel.mangaleaf.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import ua.sytor.mangareader.R;

public final class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.app_preferences, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // Keys are compared by calling equals on the string resource, so a preference without a
        // key gives null here and simply matches no branch.
        if (getString(R.string.clear_cached).equals(key)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme URI points the system settings screen at this app, where
                // the user can clear its cache and data.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        } else if (getString(R.string.is_adult_key).equals(key)) {
        } else if (getString(R.string.purchase).equals(key)) {
        } else if (getString(R.string.check_purchase).equals(key)) {
        }
        // Calling super keeps the default handling, such as starting a fragment or intent declared
        // on the preference.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so callbacks stop once the fragment leaves the
        // foreground.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (getString(R.string.theme_key).equals(key)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Recreating rebuilds the activity so the newly chosen theme takes effect. The
                // activity is null when the fragment is detached.
                activity.recreate();
            }
        }
    }
}
