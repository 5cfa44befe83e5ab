/*
 * Hosts the per-app backup fragment in the content view, passing the "pkg" extra on as the
 * fragment's argument.
 */
package ru.jalvatra.tapk.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.BackupManageAppFragment;
import app.settings.DismissDelegate;

/** Shows one app's backups (BackupManageAppFragment) for the package in the "pkg" extra. */
public final class BackupManageAppActivity extends AppCompatActivity implements DismissDelegate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment it already holds. Adding the
        // fragment only on first creation avoids a second copy.
        if (savedInstanceState == null) {
            BackupManageAppFragment fragment = new BackupManageAppFragment();
            Bundle args = new Bundle();
            args.putString("pkg", getIntent().getStringExtra("pkg"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
