/*
 * Hosts WirelessAdbFragment in the settings container under a fixed tag and wires the back view to
 * an ActionClickListener with selector 1.
 */
package ru.jalvatra.tapk.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.listeners.ActionClickListener;
import app.listeners.ReportActivity;

import app.settings.WirelessAdbFragment;

import ru.jalvatra.tapk.R;

public final class WirelessAdbSettingsActivity extends ReportActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_adb_settings);
        findViewById(R.id.back).setOnClickListener(new ActionClickListener(1, this));
        // The tag lookup prevents adding a second fragment on recreation, when the fragment
        // manager has already restored the first.
        if (getSupportFragmentManager().findFragmentByTag("wireless_adb_settings") == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.wireless_adb_settings_container, new WirelessAdbFragment(), "wireless_adb_settings");
            transaction.commit();
        }
    }
}
