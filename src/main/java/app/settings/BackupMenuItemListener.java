/*
 * Serves BackupFragment in two roles. As a LiveData observer, it puts each new list into the
 * fragment's adapter and redraws it. As the popup menu listener, it handles reindexing, opening
 * the settings tab and exporting all split APKs.
 */
package app.settings;

import android.view.MenuItem;

import app.ui.dialogs.ExportSplitApksDialog;

import indexing.BackupIndexer;
import indexing.IndexerRunnable;
import androidx.appcompat.widget.PopupMenu;
import app.installer.ui.BackupAppsAdapter;
import java.util.List;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.MainActivity;

public final class BackupMenuItemListener implements androidx.lifecycle.Observer, PopupMenu.OnMenuItemClickListener {
    public final BackupFragment fragment;

    @Override
    public void onChanged(Object value) {
        // value must be a List. Until the fragment has an adapter, the update is dropped.
        List filtered = (List) value;
        BackupAppsAdapter adapter = fragment.adapter;
        if (adapter != null) {
            adapter.items = filtered;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        BackupFragment fragment = this.fragment;
        switch (item.getItemId()) {
            case R.id.menu_backup_reindex -> {
                BackupIndexer indexer = fragment.viewModel.indexer;
                // Resets initial_indexing_run, then queues IndexerRunnable with action 1 on the
                // indexer's own handler instead of running it inline.
                indexer.appPreferences.preferences.edit().putBoolean("initial_indexing_run", false).apply();
                indexer.handler.post(new IndexerRunnable(indexer, 1));
            }
            // The host activity is cast to MainActivity, so this item works only inside that
            // activity.
            case R.id.menu_backup_settings -> ((MainActivity) fragment.getActivity()).openSettingsTab();
            case R.id.menu_export_all_split_apks -> new ExportSplitApksDialog().show(fragment.getChildFragmentManager(), null);
            default -> {
            }
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    public BackupMenuItemListener(BackupFragment fragment) {
        this.fragment = fragment;
    }
}
