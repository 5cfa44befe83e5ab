package androidx.fragment.app;

import android.view.View;

import androidx.lifecycle.Observer;

import app.backup.BackupAppsState;
import app.installer.ui.BackupAppDetailsAdapter;

/**
 * The app's merged observer under this name. Kind 4 shows a BackupAppsState on the per-app
 * backup screen: a = the fragment, b = its adapter, c = the menu button, d = the app's launch
 * intent (null without a launcher entry).
 */
public final class f implements Observer<Object> {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int kind;

    public f(Object a, Object b, Object c, Object d, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (kind == 4) {
            BackupAppsState state = (BackupAppsState) value;
            BackupAppDetailsAdapter adapter = (BackupAppDetailsAdapter) b;
            // An unknown package (status 3) shows nothing.
            adapter.data = state.status == 2 ? state : null;
            adapter.notifyDataSetChanged();
            // The app menu acts on the installed app, so it shows only for one.
            ((View) c).setVisibility(state.app != null && state.app.installed ? View.VISIBLE : View.GONE);
        }
    }
}
