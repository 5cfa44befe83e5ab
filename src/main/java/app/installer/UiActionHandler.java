/*
 * One class acts as several unrelated callbacks, and what it does depends on kind and on how
 * target and extra are cast. publishWriteProgress, with the installer as target and a session as
 * extra, turns APK part write progress into a status 3 entry. onChanged branches on kind to drive
 * the backup dialog, export sheet, filter icon, storage setup area, countdown button or filter
 * dialog. onCancel cancels a pending operation and then runs a callback, and onApplyWindowInsets
 * adds the bottom inset to a view's padding and height. A kind paired with the wrong objects fails
 * with ClassCastException at the cast.
 */
package app.installer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.jalnorix.AndroidUtils;
import app.jalnorix.IntBox;
import app.jalnorix.IntRect;
import app.backup.local.LocalBackupStorageFragment;
import app.settings.BackupFragment;
import backupexport.BackupExportSheet;
import backupfilter.BackupFilter;
import app.installer.ui.InstallerAdapter;
import androidx.core.os.CancellationSignal;
import dialogstate.BackupDialogState;
import filetree.TreeCollector;
import installstate.InstallLogEntry;
import onboarding.ContinueCountdownFragment;
import operations.PendingOperation;
import sheets.BaseBottomSheet;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.flexfilter.ui.FilterDialog;
import ru.jalvatra.tapk.flexfilter.ui.adapter.ComplexFilterConfigAdapter;
import ru.jalvatra.tapk.view.ViewSwitcherLayout;

import java.util.List;

public final class UiActionHandler
        implements Observer, OnApplyWindowInsetsListener, CancellationSignal.OnCancelListener, com.bumptech.glide.e_2.WriteProgress {

    /**
     * Selects the onChanged branch; no other method reads it.
     */
    public final int kind;
    /**
     * Its type depends on the callback in use: the installer, a view, a fragment, an operation or
     * a padding rect.
     */
    public final Object target;
    public final Object extra;


    public UiActionHandler(Object target, int kind, Object extra) {
        super();
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Builds the progress text from the part index, total, file name and size. For index 2, total
     * 5, "base.apk" it uses the counted string with 2 and 5; a total of 0 or less uses the string
     * without a total.
     */
    public void publishWriteProgress(int index, int total, String fileName, long size) {
        SaiPiInstaller logger = (SaiPiInstaller) this.target;

        InstallSession session = (InstallSession) this.extra;
        String sessionId = session.sessionId;
        InstallLogEntry update = new InstallLogEntry();
        update.sessionId = sessionId;
        update.status = 3;
        update.updatedAt = System.currentTimeMillis();
        update.installPath = session.installPath;
        Context context = logger.context;
        // A null or blank name is shown as "APK".
        if (fileName == null || fileName.trim().isEmpty()) {
            fileName = "APK";
        }

        String fmt = "?";
        // A negative size, taken as unknown, shows "?" instead of a formatted size.
        if (size >= 0L) {
            fmt = AndroidUtils.formatSize(AndroidUtils.localized(context), size);
        }

        String message;
        if (total > 0) {
            message = AndroidUtils.localized(context).getString(
                    R.string.installer_state_writing_apk_part,
                    Integer.valueOf(index),
                    Integer.valueOf(total),
                    fileName,
                    fmt);
        } else {
            // Total part count is not known yet
            message = AndroidUtils.localized(context).getString(
                    R.string.installer_state_writing_apk_part_unknown_total,
                    Integer.valueOf(index),
                    fileName,
                    fmt);
        }

        update.progressText = message;
        update.updatedAt = System.currentTimeMillis();
        logger.publishState(sessionId, update);
    }

    @Override
    public final void onChanged(Object value) {
        int nodeKind = this.kind;
        int mode = 0;
        Object extra = this.extra;
        Object target = this.target;
        switch (nodeKind) {

            // Ordinals 0 and 1 show loading, 2 shows the config view and 3 the error view; the
            // button is visible only for config, and any other ordinal changes nothing.
            case 1 -> {
                ViewSwitcherLayout layout = (ViewSwitcherLayout) target;
                View button = (Button) extra;
                BackupDialogState state = (BackupDialogState) value;
                switch (state.ordinal()) {
                    case 0, 1 -> {
                        layout.setShownView(R.id.container_backup_dialog_loading);
                        button.setVisibility(View.GONE);
                    }
                    case 2 -> {
                        layout.setShownView(R.id.container_backup_dialog_config);
                        button.setVisibility(View.VISIBLE);
                    }
                    case 3 -> {
                        layout.setShownView(R.id.container_backup_dialog_error);
                        button.setVisibility(View.GONE);
                    }
                }
                return;
            }

            // A null tree is ignored; the sheet is revealed only after the adapter is bound, so it
            // never opens empty.
            case 2 -> {
                BaseBottomSheet hostSheet = (BackupExportSheet) target;
                InstallerAdapter adapter = (InstallerAdapter) extra;
                TreeCollector tree = (TreeCollector) value;
                if (tree != null) {
                    adapter.bind(tree);
                    hostSheet.revealBottomSheet();
                }
                return;
            }

            // "apks" maps to mode 1 and "apk" to mode 2; any other value, null included, keeps
            // mode 0 and shows the XAPK label.
            case 3 -> {
                Fragment fragment = (BackupExportSheet) target;
                TextView textView = (TextView) extra;
                String prev = (String) value;
                if ("apks".equals(prev)) {
                    mode = 1;
                } else if ("apk".equals(prev)) {
                    mode = 2;
                }

                String text = mode != 1
                        ? (mode != 2
                        ? fragment.getString(R.string.backup_export_format_xapk)
                        : fragment.getString(R.string.backup_export_format_apk))
                        : fragment.getString(R.string.backup_export_format_apks);
                textView.setText(text);
                return;
            }

            // The icon is tinted with the accent color only for a non-null, non-default filter;
            // otherwise it uses the secondary text color.
            case 4 -> {
                Fragment fragment = (BackupFragment) target;
                ImageView imageView = (ImageButton) extra;
                BackupFilter filter = (BackupFilter) value;
                int color;
                if (filter != null && !filter.isDefault()) {
                    color = AndroidUtils.resolveColor(fragment.requireContext(), R.attr.colorAccent);
                } else {
                    color = AndroidUtils.resolveColor(fragment.requireContext(), android.R.attr.textColorSecondary);
                }
                imageView.setColorFilter(color);
                return;
            }

            // true hides the container and removes the setup fragment; false shows it and adds one
            // only when none is held, so repeated equal values never stack fragments.
            case 5 -> {
                BackupFragment fragment = (BackupFragment) target;
                View container = (FragmentContainerView) extra;
                if ((Boolean) value) {
                    container.setVisibility(View.GONE);
                    if (fragment.storageSetupFragment != null) {
                        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                        FragmentTransaction transaction = childFragmentManager.beginTransaction();
                        transaction.remove(fragment.storageSetupFragment);
                        transaction.commit();
                        fragment.storageSetupFragment = null;
                    }
                } else {
                    container.setVisibility(View.VISIBLE);
                    if (fragment.storageSetupFragment == null) {
                        fragment.storageSetupFragment = new LocalBackupStorageFragment();
                        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                        FragmentTransaction transaction = childFragmentManager.beginTransaction();
                        transaction.add(
                                R.id.fragment_container_backup_storage_setup,
                                fragment.storageSetupFragment,
                                "default_storage_setup");
                        transaction.commit();
                    }
                }
                return;
            }

            // 0 enables the button with the plain label; any other value, e.g. 3, disables it and
            // formats the countdown text with that number.
            case 6 -> {
                Fragment fragment = (ContinueCountdownFragment) target;
                Button button = (Button) extra;
                Integer progress = (Integer) value;

                if (progress.intValue() == 0) {
                    button.setEnabled(true);
                    button.setText(R.string.mi_continue);
                } else {
                    button.setEnabled(false);
                    button.setText(fragment.getString(R.string.mi_continue_countdown, progress));
                }
                return;
            }

            // Reached for every kind not listed above, 0 included.
            default -> {
                FilterDialog.onConfigsLoaded((FilterDialog) target, (ComplexFilterConfigAdapter) extra, (List) value);
                return;
            }
        }
    }

    @Override
    public final void onCancel() {
        PendingOperation operation = (PendingOperation) this.target;
        androidx.fragment.app.d_2 callback = (androidx.fragment.app.d_2) this.extra;
        // The operation is cancelled before the callback runs.
        operation.cancel();
        callback.run();
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        IntRect intRect = (IntRect) this.target;
        IntBox intBox = (IntBox) this.extra;

        // Bottom inset for the type mask passed here.
        int bottomInset = insets.getInsets(135).bottom;
        // The rect holds the view's base padding, so repeated inset passes do not add up; a base
        // bottom of 16 with an inset of 48 gives 64.
        view.setPadding(intRect.left, intRect.top, intRect.right, intRect.bottom + bottomInset);
        int baseHeight = intBox.value;
        // Height is adjusted only for a positive base height, e.g. 200 plus 48 gives 248; zero or
        // negative values leave the layout height untouched.
        if (baseHeight > 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = baseHeight + bottomInset;
            view.setLayoutParams(layoutParams);
        }

        return insets;
    }
}
