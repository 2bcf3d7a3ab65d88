/*
 * Hosts the app's navigation graph behind a toolbar and a navigation drawer, applying the stored
 * theme before inflating the layout and, on first creation only, jumping to a start tab chosen in
 * preferences. The three lateinit fields are assigned in onCreate, so onSupportNavigateUp and
 * onBackPressed depend on onCreate having run first. Back presses are diverted to a LocalFragment
 * when it is the nav host's first child fragment, letting that screen decide what back does.
 */
package com.jalvivel.mangaleaf.ui.activity.main

import android.os.Bundle
import android.content.SharedPreferences
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import com.jalvivel.mangaleaf.ui.fragment.local.LocalFragment
import ua.sytor.mangareader.R

class MainActivity : AppCompatActivity() {
    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navHostFragment: NavHostFragment

    /**
     * Reads the theme preference, defaulting to the light string; any unrecognised value returns
     * early without calling setTheme, so the activity keeps its declared theme.
     */
    private fun applyTheme(preferences: SharedPreferences) {
        preferences.getString(getString(R.string.theme_key), getString(R.string.light))?.let {
            val themeId = when (it) {
                getString(R.string.light) -> R.style.AppThemeLight
                getString(R.string.dark) -> R.style.AppThemeDark
                else -> return
            }
            setTheme(themeId)
        }
    }

    /**
     * Maps the stored tab string to a destination id; a missing or unrecognised value falls back
     * to explore.
     */
    private fun getStartTabId(preferences: SharedPreferences): Int {
        val startTabKey = preferences.getString(getString(R.string.tab_key), getString(R.string.explore))
        return when (startTabKey) {
            getString(R.string.explore) -> R.id.explore
            getString(R.string.favorites) -> R.id.favorite
            getString(R.string.recent) -> R.id.recent
            getString(R.string.local) -> R.id.local
            else -> R.id.explore
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The fallback listener returns false, so when the controller cannot go up the call drops
        // through to the default behaviour.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // Only the first child fragment is inspected; if there is none, getOrNull gives null and
        // the default back handling runs.
        val fragment = navHostFragment.childFragmentManager.fragments.getOrNull(0)
        if (fragment is LocalFragment) {
            fragment.handleBackPress()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferences = PreferenceManager.getDefaultSharedPreferences(application)
        // Must come before setContentView so the inflated views pick up the chosen theme's
        // attributes.
        applyTheme(preferences)
        setContentView(R.layout.activity_main)
        navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer menu's items become top-level destinations, so they show the drawer icon
        // instead of an up arrow.
        appBarConfiguration = AppBarConfiguration.Builder(navigationView.menu)
                .setDrawerLayout(drawerLayout)
                .setFallbackOnNavigateUpListener { false }
                .build()


        setSupportActionBar(toolbar)
        toolbar.setupWithNavController(navController, appBarConfiguration)

        navigationView.setupWithNavController(navController)
        setupActionBarWithNavController(navController, appBarConfiguration)

        // Skipped on recreation because the controller restores its own back stack, and navigating
        // again would stack a second copy of the tab.
        if (savedInstanceState == null) {
            val startTab = getStartTabId(preferences)
            if (startTab != R.id.explore) {
                // Popping explore inclusively makes the chosen tab the new root, e.g. a stored
                // favorites value replaces explore with R.id.favorite, so back does not return to
                // explore.
                navController.navigate(startTab, null, NavOptions.Builder().setPopUpTo(R.id.explore, true).build())
            }
        }


        // The package's version name is formatted into the drawer header's text view.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        navigationView.getHeaderView(0)
                .findViewById<TextView>(R.id.version_text_view)
                .text = getString(R.string.version_placeholder, versionName)

    }
}
