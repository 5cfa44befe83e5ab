/*
 * Dispatches clicks on the backup screen to one of six actions, chosen by the code given at
 * construction. Code 0 opens the filter dialog on the view model's filter. Codes 1 and 2 open the
 * split-APK export dialog and the update-list dialog, passing the selected package names under
 * "packages". Code 3 shows the backup_fragment popup menu handled by BackupMenuItemListener, code
 * 4 clears a non-empty selection, and any other code selects every listed package. Every branch
 * goes through the fragment's viewModel, which must therefore be set before a click arrives.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.ui.dialogs.ExportSplitApksDialog;
import app.ui.dialogs.UpdateListHolder;

import androidx.appcompat.widget.PopupMenu;

import backup.AppDetailsItem;
import viewmodel.BackupViewModel;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.flexfilter.builtin.DefaultFilterConfigViewHolderFactory;
import ru.jalvatra.tapk.flexfilter.ui.FilterDialog;

public final class BackupClickListener implements View.OnClickListener {
    public final int action;
    public final BackupFragment fragment;

    public BackupClickListener(BackupFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0 -> {
                BackupFragment fragment = this.fragment;
                FilterDialog.newInstance(
                                fragment.getString(R.string.backup_filter),
                                fragment.viewModel.filter,
                                DefaultFilterConfigViewHolderFactory.class)
                        .show(fragment.getChildFragmentManager(), null);
            }
            case 1 -> {
                BackupFragment fragment = this.fragment;
                // The selection is copied into an ArrayList because putStringArrayList takes that
                // type, so the dialog receives a copy rather than the live set.
                ArrayList<String> selected = new ArrayList<>(fragment.viewModel.selection.getSelectedPackages());
                Bundle args = new Bundle();
                args.putStringArrayList("packages", selected);
                var dialog = new ExportSplitApksDialog();
                dialog.setArguments(args);
                dialog.show(fragment.getChildFragmentManager(), null);
            }
            case 2 -> {
                BackupFragment fragment = this.fragment;
                ArrayList<String> selected = new ArrayList<>(fragment.viewModel.selection.getSelectedPackages());
                Bundle args = new Bundle();
                args.putStringArrayList("packages", selected);
                var dialog = new UpdateListHolder();
                dialog.setArguments(args);
                dialog.show(fragment.getChildFragmentManager(), null);
            }
            case 3 -> {
                BackupFragment fragment = this.fragment;
                // The popup is anchored to the view that was clicked.
                PopupMenu popup = new PopupMenu(fragment.requireContext(), view);
                popup.getMenuInflater().inflate(R.menu.backup_fragment, popup.getMenu());
                popup.setOnMenuItemClickListener(new BackupMenuItemListener(fragment));
                popup.show();
            }
            case 4 -> {
                BackupFragment fragment = this.fragment;
                // The selection's key set is read through a raw cast, and clearSelection is called
                // only when at least one key is present.
                int count = ((HashSet) fragment.viewModel.selection.state.keys).size();
                if (count > 0) fragment.viewModel.selection.clearSelection();
            }
            default -> {
                BackupViewModel viewModel = fragment.viewModel;
                // The list is null until the view model has one; in that case nothing is selected.
                // Otherwise each package name in the current list is passed with true as the
                // selected state.
                List<AppDetailsItem> packages = viewModel.packages.getValue();
                if (packages != null) {
                    ArrayList<String> ids = new ArrayList<>(packages.size());
                    for (AppDetailsItem entry : packages) {
                        ids.add(entry.app.packageName);
                    }
                    viewModel.selection.setSelection(ids, true);
                }
            }
        }
    }
}
