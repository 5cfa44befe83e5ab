/*
 * Hosts the advanced settings fragment under a bottom navigation bar that marks the settings item
 * as current. Picking installer, backup or update opens MainActivity with the tab name in
 * "ru.jalvatra.tapk.extra.OPEN_TAB" and closes this screen. Picking settings just closes it.
 */
package ru.jalvatra.tapk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import app.listeners.ActionClickListener;
import app.listeners.MultiCallback;
import app.listeners.ReportActivity;
import app.settings.AdvancedSettingsFragment;

import com.bumptech.glide.e_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import io.appmetrica.analytics.impl.lp;

import ru.jalvatra.tapk.R;

public class AdvancedPreferencesActivity extends ReportActivity implements NavigationBarView.OnItemSelectedListener {
    public BottomNavigationView bottomNavigation;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_preferences);

        findViewById(R.id.back).setOnClickListener(new ActionClickListener(0, this));

        bottomNavigation = findViewById(R.id.bottomnav_advanced);
        lp insetsListener = new lp(3);
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavigation, insetsListener);
        // The menu is cleared before inflating, so the chosen variant replaces any items from the
        // layout instead of adding to them. e_2.isNightMode picks between the dark and the plain
        // menu.
        bottomNavigation.getMenu().clear();
        bottomNavigation.inflateMenu(e_2.isNightMode(this)?R.menu.bottom_navigation_old_dark:R.menu.bottom_navigation_old);
        bottomNavigation.setOnItemSelectedListener(this);
        bottomNavigation.setOnItemReselectedListener(new MultiCallback(0, this));
        // A null tint list shows the menu icons in their own colors instead of a uniform tint.
        bottomNavigation.setItemIconTintList(null);

        // findItem returns null when the inflated menu lacks this id, so the check avoids a
        // NullPointerException.
        MenuItem settingsItem = bottomNavigation.getMenu().findItem(R.id.menu_settings);
        if (settingsItem != null) {
            settingsItem.setChecked(true);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation, for example after rotation, the fragment manager restores the tagged
        // fragment itself; adding another would stack a second copy in the container.
        PreferenceFragmentCompat advancedFragment = (PreferenceFragmentCompat) fragmentManager.findFragmentByTag("advanced_preferences");
        if (advancedFragment != null) {
            return;
        }
        advancedFragment = new AdvancedSettingsFragment();
        fragmentManager.beginTransaction()
                .add(R.id.container, advancedFragment, "advanced_preferences")
                .commit();
    }


    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_installer) {
            launchMainTab("installer");
            return true;
        }
        if (itemId == R.id.menu_backup) {
            launchMainTab("backup");
            return true;
        }
        if (itemId == R.id.menu_update) {
            launchMainTab("update");
            return true;
        }
        if (itemId == R.id.menu_settings) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Calling finish after startActivity keeps this screen off the back stack. Example: the backup
     * item sends the tab value "backup".
     */
    public final void launchMainTab(String tabName) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ru.jalvatra.tapk.extra.OPEN_TAB", tabName);
        startActivity(intent);
        finish();
    }
}
