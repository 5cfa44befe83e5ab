package androidx.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.listeners.DialogClickListener2;
import app.listeners.UpdateMenuListener;
import app.listeners.UpdatesFragment;
import app.listeners.ViewClickListener2;
import app.updates.UpdateItem;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider;

/**
 * The app's merged "kind + target" callback: {@code a} picks the job and {@code b} holds the
 * object it acts for. Kind 6 only carries the TvReceiveActivity that the upload server reports to.
 * Kind 7 handles the update tab's own menu (b = its ViewClickListener2). Kinds 8 and 9 handle the
 * row menus of dimmed and active rows of the update tab (b = the UpdateMenuListener).
 */
public final class f0_2 implements PopupMenu.OnMenuItemClickListener {
    public final int a;
    public final Object b;

    public f0_2(int a, Object b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (a == 7) {
            if (id != R.id.menu_reset_ignored) {
                return false;
            }
            // The dialog's listener reaches the fragment through this object.
            new AlertDialog.Builder(((UpdatesFragment) ((ViewClickListener2) b).target).getActivity())
                    .setMessage(R.string.update_reset_ignored_confirm)
                    .setPositiveButton(R.string.yes, new DialogClickListener2(0, this))
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        }
        UpdateMenuListener listener = (UpdateMenuListener) b;
        UpdatesFragment fragment = listener.owner.adapter;
        UpdateItem item = listener.item;
        Context context = fragment.context;
        if (id == R.id.menu_open_link) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.href)));
            return true;
        }
        // Ignoring is kept per package and version code, tracking per package, under the keys
        // that the tab's list reads.
        String versionKey = item.packageName + "___" + item.versionCode;
        if (id == R.id.menu_ignore_version) {
            context.getSharedPreferences("ignored_versions", Context.MODE_PRIVATE).edit().putInt(versionKey, 1).apply();
        } else if (id == R.id.menu_untrack) {
            fragment.updaterPrefs.edit().putInt(item.packageName, 0).apply();
        } else if (id == R.id.menu_track) {
            context.getSharedPreferences("ignored_versions", Context.MODE_PRIVATE).edit().remove(versionKey).apply();
            fragment.updaterPrefs.edit().remove(item.packageName).apply();
            item.active = true;
        } else {
            return false;
        }
        AvailableUpdatesWidgetProvider.requestWidgetUpdate(context);
        fragment.refreshUpdateList();
        return true;
    }

}
