/*
 * Reacts to two preference keys and ignores all others. The installer key refreshes the permission
 * UI. The show_recent_apk_files key reloads the recent list when the configured count is above
 * zero and hides the section otherwise.
 */
package app.settings;

import android.content.SharedPreferences;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final InstallerFragment fragment;

    public PrefChangeListener(InstallerFragment installerFragment) {
        this.fragment = installerFragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        InstallerFragment installerFragment = this.fragment;
        installerFragment.getClass();
        if (!"installer".equals(key)) {
            if (!"show_recent_apk_files".equals(key)) {
                return;
            }

            // A count of zero hides the recent section instead of loading it.
            if (installerFragment.appPrefs.getRecentApkFilesCount() > 0) {
                installerFragment.loadRecentFiles();
            } else {
                installerFragment.hideRecentSection();
            }

            return;
        }

        installerFragment.refreshPermissionUi();
    }
}
