/*
 * Drives BackupManageAppActivity for one package through backing up, deleting, flagging and
 * restoring backups kept in a temporary folder. setUp resets BackupTestApps, creates the backup
 * folder under a fresh root and installs com.example.demo with a config.xxhdpi split. open()
 * builds the screen and waits for its backup button. backUp() and startBackup() press that button,
 * wait for the sheet's OK in the screen fragment's first child, optionally pick a format, and
 * press OK. The adapter always holds one item beyond the backups, and position 1 is the first
 * backup.
 */
package ru.jalvatra.tapk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.BackupTestApps;
import app.ui.dialogs.BackupRestoreDialogFragment;
import app.ui.dialogs.UpdateDialog;
import ru.jalvatra.tapk.R;

@RunWith(RobolectricTestRunner.class)
public class BackupManageAppTest {
    private Context context;
    /**
     * Counting the files here tells when a backup has been saved or removed.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        BackupTestApps.reset();
        context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("backup").toFile();
        // The folder lies two levels below the temporary root; the apk test climbs back up to that
        // root to install a second app.
        folder = BackupTestApps.backupFolder(context, root);
        BackupTestApps.install(context, root, "com.example.demo", "config.xxhdpi");
    }

    private BackupManageAppActivity open() throws Exception {
        BackupManageAppActivity activity = Robolectric.buildActivity(BackupManageAppActivity.class,
                new Intent(context, BackupManageAppActivity.class).putExtra("pkg", "com.example.demo")).setup().get();
        // The button appears only after the screen has loaded, so open() waits for it before
        // returning.
        BackupTestApps.await(() -> activity.findViewById(R.id.button_backup_app_details_backup) != null);
        return activity;
    }

    private RecyclerView rows(BackupManageAppActivity activity) {
        return activity.findViewById(R.id.rv_backup_app_details);
    }

    /** Taps the header's backup button and the sheet's OK, and waits for the backup to be listed. */
    private void backUp(BackupManageAppActivity activity) throws Exception {
        // -1 skips the format list and keeps the sheet's default, which the first test shows to be
        // xapk.
        backUp(activity, -1);
    }

    /** As backUp, first choosing the format at position (0 xapk, 1 apks, 2 apk) in the sheet's format list. */
    private void backUp(BackupManageAppActivity activity, int format) throws Exception {
        // Counted before starting, so the wait needs exactly one new file and one more row: from
        // no backups, that is 1 file and 2 items.
        int files = folder.list().length;
        startBackup(activity, format);
        BackupTestApps.await(() -> folder.list().length == files + 1 && rows(activity).getAdapter().getItemCount() == files + 2);
    }

    private void startBackup(BackupManageAppActivity activity, int format) throws Exception {
        activity.findViewById(R.id.button_backup_app_details_backup).performClick();
        // The first fragment is the screen; the backup sheet is one of its children, hence the
        // child manager.
        Fragment screen = activity.getSupportFragmentManager().getFragments().get(0);
        // The sheet shows up after the click returns, so it is polled. The list and the view are
        // checked first so a fragment without a view is never searched.
        BackupTestApps.await(() -> !screen.getChildFragmentManager().getFragments().isEmpty()
                && screen.getChildFragmentManager().getFragments().get(0).getView() != null
                && screen.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.button_backup_dialog_ok).getVisibility() == View.VISIBLE);
        View sheet = screen.getChildFragmentManager().getFragments().get(0).getView();
        if (format >= 0) {
            sheet.findViewById(R.id.button_backup_dialog_format).performClick();
            // The format list opens as a separate dialog whose content container holds the
            // RecyclerView as its first child.
            RecyclerView formats = (RecyclerView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                    .findViewById(R.id.container_bottom_sheet_dialog_base_content)).getChildAt(0);
            // Without a measure and layout the RecyclerView binds no view holders, and
            // findViewHolderForAdapterPosition would return null.
            formats.measure(0, 0);
            formats.layout(0, 0, 1000, 2000);
            formats.findViewHolderForAdapterPosition(format).itemView.performClick();
        }
        sheet.findViewById(R.id.button_backup_dialog_ok).performClick();
    }

    /** The header's backup button, then the sheet's OK, write one XAPK of stored entries in the archive's order. */
    @Test
    public void backUpOneAppAsXapk() throws Exception {
        backUp(open());

        File backup = folder.listFiles()[0];
        // Package, version name and version code joined by underscores, here 1.0 and 10 from the
        // install.
        assertEquals("com.example.demo_1.0_10.xapk", backup.getName());
        try (ZipFile zip = new ZipFile(backup)) {
            ArrayList<String> names = new ArrayList<>();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
                // Every entry must be stored rather than deflated.
                assertEquals(ZipEntry.STORED, entry.getMethod());
            }
            // The manifest and both meta files come before the APKs, and the base comes before the
            // split named after its config.
            assertEquals(Arrays.asList("manifest.json", "meta_v2.json", "meta_v1.json", "base.apk", "split_config.xxhdpi.apk"), names);
            JSONObject manifest = new JSONObject(new String(zip.getInputStream(zip.getEntry("manifest.json")).readAllBytes()));
            assertEquals("com.example.demo", manifest.getString("package_name"));
            assertEquals("base", manifest.getJSONArray("split_apks").getJSONObject(0).getString("id"));
            assertEquals("config.xxhdpi", manifest.getJSONArray("split_configs").getString(0));
        }
    }

    /** A backup that fails midway (a split APK is gone) leaves no partial file and no row. */
    @Test
    public void aFailedBackupLeavesNothing() throws Exception {
        // Deleting the split's file makes the backup fail partway, when it reaches that part.
        new File(context.getPackageManager().getApplicationInfo("com.example.demo", 0).splitSourceDirs[0]).delete();
        BackupManageAppActivity activity = open();
        startBackup(activity, -1);
        // A failed backup leaves no file to wait for, so the test waits until the backup task
        // manager has no tasks left.
        tasks.BackupTaskManager tasks = backup.BackupInfo.getInstance(context).core.taskManager;
        BackupTestApps.await(() -> !tasks.hasTasks());
        assertEquals(0, folder.list().length);
        // One item means only the row that is always present, with no backup row.
        assertEquals(1, rows(activity).getAdapter().getItemCount());
    }

    /** A backup's delete button removes its file and its row. */
    @Test
    public void deleteABackup() throws Exception {
        BackupManageAppActivity activity = open();
        backUp(activity);
        RecyclerView rows = rows(activity);
        rows.measure(0, 0);
        // A tall layout gives position 1 a bound holder whose delete button can be clicked.
        rows.layout(0, 0, 1000, 4000);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_backup_delete).performClick();
        // Both must go: 0 files and 1 item.
        BackupTestApps.await(() -> folder.list().length == 0 && rows.getAdapter().getItemCount() == 1);
    }

    /** A backup whose file is gone is flagged when the screen opens and cannot be restored; the flag clears once the file is back. */
    @Test
    public void aMissingFileIsFlagged() throws Exception {
        backUp(open());
        File file = folder.listFiles()[0];
        // Moved one level up, out of the backup folder, so the backup's file is gone but can be
        // put back.
        File aside = new File(folder.getParentFile(), file.getName());
        file.renameTo(aside);
        // A new screen is opened each time, because the flag is set when the screen opens.
        awaitRestoreEnabled(open(), false);

        aside.renameTo(file);
        awaitRestoreEnabled(open(), true);
    }

    private void awaitRestoreEnabled(BackupManageAppActivity activity, boolean enabled) throws Exception {
        RecyclerView rows = rows(activity);
        // Layout is redone on every poll, because the row can bind only after the data arrives.
        BackupTestApps.await(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 4000);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
            return row != null && row.itemView.findViewById(R.id.button_backup_restore).isEnabled() == enabled;
        });
    }

    /** A backup of an app that is gone offers the install button, which hands the file to the install sheet. */
    @Test
    public void restoreABackupThroughTheInstallSheet() throws Exception {
        BackupManageAppActivity installed = open();
        backUp(installed);
        // While the package is installed, the install button stays hidden.
        assertEquals(View.GONE, installed.findViewById(R.id.button_backup_app_details_install).getVisibility());
        shadowOf(context.getPackageManager()).deletePackage("com.example.demo");
        // BackupInfo is told about the removal, so the next screen treats the app as gone.
        backup.BackupInfo.getInstance(context).notifyChanged("com.example.demo");

        BackupManageAppActivity activity = open();
        BackupTestApps.await(() -> rows(activity).getAdapter().getItemCount() == 2
                && activity.findViewById(R.id.button_backup_app_details_install).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.button_backup_app_details_install).performClick();
        Fragment screen = activity.getSupportFragmentManager().getFragments().get(0);
        BackupTestApps.await(() -> !screen.getChildFragmentManager().getFragments().isEmpty());
        // The first child is taken as the restore confirmation dialog, and its positive button
        // goes on to the install sheet.
        BackupRestoreDialogFragment dialog = (BackupRestoreDialogFragment) screen.getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackupTestApps.await(() -> screen.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UpdateDialog));
        UpdateDialog sheet = (UpdateDialog) screen.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof UpdateDialog).findFirst().get();
        // The sheet receives the backup file's URI as the first of its "uris" arguments.
        assertEquals(Uri.fromFile(folder.listFiles()[0]), sheet.requireArguments().getParcelableArrayList("uris").get(0));
        // The sheet reads the backup's parts and installs them through a session.
        BackupTestApps.await(() -> sheet.installButton != null && sheet.installButton.isEnabled());
        sheet.installButton.performClick();
        // The installer writes and commits on its own thread; a task queued after it waits for that.
        installer.RootlessInstaller.instance.executor.submit(() -> { }).get();
        android.content.pm.PackageInstaller sessions = context.getPackageManager().getPackageInstaller();
        // The first session names the backed-up package, which shows the sheet passed the backup's
        // parts to the installer.
        assertEquals("com.example.demo", sessions.getAllSessions().get(0).getAppPackageName());
    }

    /** The apk format, chosen in the sheet, copies the APK; the name follows backup_file_name_format and a second backup keeps the first. */
    @Test
    public void apkBackupNamedByTheFormat() throws Exception {
        // With NAME_CODE the first file is named "Demo com.example.single_10.apk".
        context.getSharedPreferences("local_backup_storage", 0).edit().putString("backup_file_name_format", "NAME_CODE").commit();
        BackupTestApps.install(context, folder.getParentFile().getParentFile(), "com.example.single");
        BackupManageAppActivity activity = Robolectric.buildActivity(BackupManageAppActivity.class,
                new Intent(context, BackupManageAppActivity.class).putExtra("pkg", "com.example.single")).setup().get();
        BackupTestApps.await(() -> activity.findViewById(R.id.button_backup_app_details_backup) != null);
        // Position 2 chooses apk. The second backup picks no format and still produces an .apk
        // file, so the choice carries over.
        backUp(activity, 2);
        backUp(activity);

        // The clash with the first name is resolved by appending _1 before the extension.
        assertEquals(Arrays.asList("Demo com.example.single_10.apk", "Demo com.example.single_10_1.apk"), Arrays.stream(folder.list()).sorted().toList());
        byte[] apk = Files.readAllBytes(new File(context.getPackageManager().getApplicationInfo("com.example.single", 0).sourceDir).toPath());
        // listFiles order is not fixed, so this compares one of the two backups byte for byte with
        // the installed APK.
        assertEquals(Arrays.toString(apk), Arrays.toString(Files.readAllBytes(folder.listFiles()[0].toPath())));
    }
}
