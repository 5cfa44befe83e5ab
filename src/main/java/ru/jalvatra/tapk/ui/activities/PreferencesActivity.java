/*
 * Shows the main settings screen: a collapsing toolbar titled from settings_screen_title, above a
 * MainSettingsFragment placed in R.id.container under the tag "preferences".
 */
package ru.jalvatra.tapk.ui.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import app.listeners.ReportActivity;
import app.settings.MainSettingsFragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import ru.jalvatra.tapk.R;

public class PreferencesActivity extends ReportActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PreferencesActivity", "onCreate started");

        setContentView(R.layout.activity_preferences);

        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.settings_toolbar_content);
        toolbarLayout.setTitle(getString(R.string.settings_screen_title));
        toolbarLayout.setTitleEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        PreferenceFragmentCompat prefFragment = (PreferenceFragmentCompat) fragmentManager.findFragmentByTag("preferences");
        // Finding a fragment by tag means the activity is being recreated and the system has
        // already restored it, so a new fragment is added only on first creation.
        if (prefFragment != null) {
            return;
        }
        prefFragment = new MainSettingsFragment();
        fragmentManager.beginTransaction()
                .add(R.id.container, prefFragment, "preferences")
                .commit();
    }
}
