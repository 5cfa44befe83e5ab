/*
 * Shows a bottom sheet for backing up one package: onCreate loads that package's details into a
 * BackupViewModel, and onViewCreated wires the ok, cancel and format buttons to
 * BackupOptionClickListener kinds 0, 1 and 2 and observes the model's state and export format
 * through UiActionHandler. proceed either starts TvExportActivity with a BackupConfig on a TV or
 * starts the backup in the view model, then closes the sheet in both cases. The sheet needs the
 * "pkg" argument, which newInstance sets; onCreate reads it through requireArguments, which throws
 * when no arguments were set.
 */
package backupexport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import app.installer.UiActionHandler;
import app.ui.dialogs.BackupOptionClickListener;
import app.ui.dialogs.ExportFormatCallback;
import backup.BackupViewModel;
import config.BackupConfig;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.TvExportActivity;
import ru.jalvatra.tapk.view.ViewSwitcherLayout;
import sheets.BaseBottomSheet;

/** Backs up the app of the "pkg" argument after the user picks the format. */
public final class BackupExportSheet extends BaseBottomSheet {
    public BackupViewModel viewModel;
    public ActivityResultLauncher<String> permissionLauncher;

    public static BackupExportSheet newInstance(String packageName) {
        Bundle args = new Bundle();
        args.putString("pkg", packageName);
        BackupExportSheet sheet = new BackupExportSheet();
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the model to this sheet, so a configuration change gets
        // the same instance back.
        viewModel = new ViewModelProvider(this).get(BackupViewModel.class);
        viewModel.load(requireArguments().getString("pkg"));
        // Activity result launchers must be registered before the fragment is started, which is
        // why this happens in onCreate and not on a button tap.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ExportFormatCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_backup_export, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button ok = view.findViewById(R.id.button_backup_dialog_ok);
        ok.setOnClickListener(new BackupOptionClickListener(this, 0));
        view.findViewById(R.id.button_backup_dialog_cancel).setOnClickListener(new BackupOptionClickListener(this, 1));
        view.findViewById(R.id.button_backup_dialog_format).setOnClickListener(new BackupOptionClickListener(this, 2));
        TextView format = view.findViewById(R.id.tv_backup_dialog_format);
        ViewSwitcherLayout switcher = view.findViewById(R.id.container_backup_dialog);
        // Both observers use the view's lifecycle owner, so they are removed when the view is
        // destroyed and do not pile up if it is created again.
        viewModel.state.observe(getViewLifecycleOwner(), new UiActionHandler(switcher, 1, ok));
        viewModel.exportFormat.observe(getViewLifecycleOwner(), new UiActionHandler(this, 3, format));
    }

    /**
     * Starts the backup and closes the sheet. On a TV the backup runs in TvExportActivity, which
     * then offers the file for download on the local network.
     */
    public void proceed() {
        if (com.bumptech.glide.f.isTvDevice(requireContext())) {
            // The config captures the export format chosen at the moment of the tap.
            startActivity(new Intent(requireContext(), TvExportActivity.class)
                    .putExtra("config", new BackupConfig(viewModel.appInfo.app, viewModel.exportFormat.getValue())));
        } else {
            viewModel.startBackup();
        }
        dismiss();
    }
}
