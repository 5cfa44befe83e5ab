/*
 * Handles dialog button presses; kind 0 or 1 acts on an updates fragment, and any other kind asks
 * the system to uninstall a package. Kind 0 shows the fragment's permission-denied state. Kind 1
 * turns "show_updates" back on, hides the denied layout, starts an update check and plays the logo
 * animation. Both kinds then refresh the updates entry in the main settings screen. The button
 * index passed to onClick is not read.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.settings.MainSettingsFragment;
import app.ui.dialogs.UpdateDialog;

import ru.jalvatra.tapk.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Fragment fragment;
    /**
     * A View for kinds 0 and 1, which have to look up layouts in it; for any other kind it is the
     * package name to uninstall.
     */
    public final Object target;

    /**
     * The owner is read as an UpdatesFragment for kinds 0 and 1 and as an UpdateDialog for any
     * other kind.
     */
    public DialogClickListener(Fragment fragment, Object target, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.kind;
        Object value = this.target;
        Object owner = this.fragment;
        switch (mode) {
            case 0:
                UpdatesFragment.showPermissionDenied((UpdatesFragment) owner, (View) value);
                // Any exception from the static settings instance is swallowed, including the
                // NullPointerException raised when no settings screen currently exists.
                try {
                    MainSettingsFragment.instance.updateUpdatesVisibility();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                ((UpdatesFragment) owner).updateManager.preferences.edit().putBoolean("show_updates", true).apply();
                // The same view is used both to hide the permission-denied layout and as the host
                // for the logo animation.
                View view = (View) value;
                ((LinearLayout) view.findViewById(R.id.permission_denied_layout)).setVisibility(View.GONE);
                ((UpdatesFragment) owner).startUpdateCheck();
                ((UpdatesFragment) owner).showLogoAnimation(view);
                try {
                    MainSettingsFragment.instance.updateUpdatesVisibility();
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                // The package: URI paired with the DELETE action opens the system uninstall prompt
                // for that package.
                Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + ((String) value)));
                ((UpdateDialog) owner).startActivity(intent);
                return;
        }
    }
}
