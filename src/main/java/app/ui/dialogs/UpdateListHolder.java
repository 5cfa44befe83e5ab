package app.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.listeners.MultiCallback;
import backup.AppDetailsItem;
import backup.BackupInfo;
import ru.jalvatra.tapk.R;

/**
 * A list of apps (the "packages" argument) that can uninstall the chosen packages one after
 * another: pendingIndex points at the package whose uninstall result is awaited.
 */
public class UpdateListHolder extends DialogFragment {
    public ArrayList pendingPackages;
    public int pendingIndex;
    public ArrayList<?> items;
    private ActivityResultLauncher<Intent> uninstallLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = requireArguments().getStringArrayList("packages");
        uninstallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MultiCallback(0, this));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BackupInfo info = BackupInfo.getInstance(requireContext());
        ArrayList<String> lines = new ArrayList<>();
        for (Object packageName : items) {
            AppDetailsItem item = info.details.get(packageName);
            lines.add(item == null ? (String) packageName : item.app.name + " " + item.app.versionName);
        }
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.backup_update_list)
                .setItems(lines.toArray(new String[0]), null)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.backup_delete_app, null)
                .create();
        // The dialog stays open while the uninstalls run, so that their results reach it.
        dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> applySelection()));
        return dialog;
    }

    /** Uninstalls the listed packages, one after another. */
    public void applySelection() {
        pendingPackages = new ArrayList<>(items);
        pendingIndex = 0;
        uninstallNext();
    }

    /** Starts the uninstall of the package at pendingIndex. */
    public void uninstallNext() {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + pendingPackages.get(pendingIndex)))
                .putExtra(Intent.EXTRA_RETURN_RESULT, true);
        uninstallLauncher.launch(intent);
    }

    public void refresh(boolean force, boolean keepPosition, boolean animate) {
        BackupInfo.getInstance(requireContext()).notifyChanged(null);
        dismiss();
    }
}
