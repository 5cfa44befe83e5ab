/*
 * Handles dialog button clicks: kind picks one of four branches, and target holds the object that
 * branch casts and acts on. Kind 0 clears stored update state and rebuilds an updates fragment's
 * list. Kind 1 closes an update dialog, and kind 2 sends the user to notification and battery
 * settings. Any other kind records the chosen index on the target.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.settings.MainSettingsFragment;
import app.ui.dialogs.UpdateDialog;
import com.bumptech.glide.e_2;
import k1.g_2;
import ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider;
import app.updates.UpdateItem;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; 0, 1 and 2 have their own cases and every other value falls
     * to the default.
     */
    public final int kind;
    /**
     * Cast differently in each branch, so it must match the kind or onClick throws
     * ClassCastException.
     */
    public final Object target;

    public DialogClickListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                // Resets all ignored versions and refreshes the update list
                ViewClickListener2 listener = (ViewClickListener2) ((androidx.lifecycle.f0_2) this.target).b;
                UpdatesFragment fragment = (UpdatesFragment) listener.target;
                ArrayList<?> arrayList = fragment.allItems;
                int size = arrayList.size();
                int index = 0;
                while (index < size) {
                    UpdateItem item = (UpdateItem) arrayList.get(index);
                    index++;
                    // Items are made active before the refresh so the rebuilt list shows them as
                    // updates again.
                    item.active = true;
                }
                // Both preference files are wiped whole in mode 0 (private) and written with
                // apply, which commits in memory at once and to disk in the background; this
                // happens before the widget update and refreshUpdateList run.
                SharedPreferences.Editor edit = fragment.getActivity().getSharedPreferences("ignored_versions", 0).edit();
                edit.clear();
                edit.apply();
                SharedPreferences.Editor edit2 = fragment.getActivity().getSharedPreferences("updater", 0).edit();
                edit2.clear();
                edit2.apply();
                AvailableUpdatesWidgetProvider.requestWidgetUpdate(fragment.context);
                fragment.refreshUpdateList();
                return;
            }
            case 1: {
                // Closes both the clicked dialog and the UpdateDialog held as target.
                dialog.dismiss();
                ((UpdateDialog) this.target).dismiss();
                return;
            }
            case 2: {
                Fragment fragment = (MainSettingsFragment) this.target;
                e_2.openNotificationSettings(fragment.requireContext());
                // The battery optimization request exists only from API 23, so on older versions
                // only the e_2.openNotificationSettings step runs.
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + fragment.requireContext().getPackageName()));
                    fragment.getActivity().startActivity(intent);
                    return;
                }
                return;
            }
            default: {
                // Any kind other than 0 to 2 lands here: the clicked index goes into i, h is reset
                // to -1 and the dialog closes.
                g_2 singleChoiceState = (g_2) this.target;
                singleChoiceState.i = which;
                singleChoiceState.h = -1;
                dialog.dismiss();
                return;
            }
        }
    }
}
