package app.settings;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.ui.dialogs.ExportSplitApksDialog;
import app.ui.dialogs.UpdateListHolder;

import indexing.BackupEntry;
import app.ui.compat.f2_2;
import viewmodel.BackupViewModel;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.flexfilter.builtin.DefaultFilterConfigViewHolderFactory;
import ru.jalvatra.tapk.flexfilter.ui.FilterDialog;

public final class BackupClickListener implements View.OnClickListener {
    /**
     * 0 opens the filter, 1 exports the selection, 2 opens the update list for it, 3 shows the
     * menu, 4 clears the selection, and any other value selects every loaded package.
     */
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
                // Copied into an ArrayList because putStringArrayList accepts only that type.
                // Later selection changes do not alter the arguments.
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
                f2_2 popup = new f2_2(fragment.requireContext(), view);
                new j.h_2(popup.a).inflate(R.menu.backup_fragment, popup.b);
                popup.d = new BackupMenuItemListener(fragment);
                // Show the popup unless it is already showing.
                k.x_2 helper = popup.c;
                if (!helper.b()) {
                    if (helper.e == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    helper.d(0, 0, false, false);
                }
            }
            case 4 -> {
                BackupFragment fragment = this.fragment;
                int count = ((HashSet) fragment.viewModel.selection.state.keys).size();
                // Clearing is skipped when nothing is selected.
                if (count > 0) fragment.viewModel.selection.clearSelection();
            }
            default -> {
                BackupViewModel viewModel = fragment.viewModel;
                List<BackupEntry> packages = (List<BackupEntry>) viewModel.packages.d();
                // Nothing happens while the package list has not been loaded yet.
                if (packages != null) {
                    ArrayList<String> ids = new ArrayList<>(packages.size());
                    for (BackupEntry entry : packages) {
                        ids.add(entry.info.packageName);
                    }
                    viewModel.selection.setSelection(ids, true);
                }
            }
        }
    }
}
