/*
 * Robolectric tests of the backup tab's app list. setUp resets the fixtures, makes a backup folder
 * under a temporary root and installs two fixture apps, the second with a config.xxhdpi split,
 * then attaches BackupFragment to a bare activity. The tests drive the search field, the filter
 * dialog, the reindex menu entry and the export of a selection. Each step waits through
 * BackupTestApps.await for the adapter count to settle. list() is called inside every wait,
 * because the RecyclerView binds rows only after a layout pass.
 */
package app.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.BackupTestApps;
import ru.jalvatra.tapk.R;

@RunWith(RobolectricTestRunner.class)
public class BackupTabTest {
    /**
     * The backup folder made in setUp; reindexReadsTheFolder writes a file into it and
     * exportTheSelection lists it.
     */
    private File folder;
    private AppCompatActivity activity;
    private BackupFragment tab;

    @Before
    public void setUp() throws Exception {
        BackupTestApps.reset();
        Context context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("backup").toFile();
        folder = BackupTestApps.backupFolder(context, root);
        BackupTestApps.install(context, root, "com.example.one");
        BackupTestApps.install(context, root, "com.example.two", "config.xxhdpi");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        tab = new BackupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    /**
     * Measures and lays out the list at 1000 by 4000 pixels on every read, so the current adapter
     * data is bound to view holders. Without this, findViewHolderForAdapterPosition would find no
     * holder.
     */
    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.rv_backup_packages);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** The tab lists the apps, the search narrows them, a tap opens an app's backups and a long press selects it. */
    @Test
    public void listSearchAndSelect() throws Exception {
        // Waits for at least two entries, since the count is not pinned to the two fixture apps.
        BackupTestApps.await(() -> list().getAdapter().getItemCount() >= 2);
        ((EditText) activity.findViewById(R.id.et_backup_search)).setText("example.two");
        // The search on "example.two" leaves only com.example.two.
        BackupTestApps.await(() -> list().getAdapter().getItemCount() == 1);
        View row = list().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("com.example.two", ((TextView) row.findViewById(R.id.tv_app_package)).getText().toString());

        // A plain tap starts BackupManageAppActivity with the package in the "pkg" extra.
        row.findViewById(R.id.container_backup_package).performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ru.jalvatra.tapk.ui.activities.BackupManageAppActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.example.two", opened.getStringExtra("pkg"));

        // A long press starts selection instead, showing the selection bar with a count of one.
        row.findViewById(R.id.container_backup_package).performLongClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_backup_selection_bar).getVisibility());
        assertEquals("1 " + activity.getString(R.string.selected),
                ((TextView) activity.findViewById(R.id.tv_backup_selection_count)).getText().toString());
    }

    /** The filter button's dialog, set to split APKs only and applied, leaves only the split app listed. */
    @Test
    public void filterToSplitApps() throws Exception {
        BackupTestApps.await(() -> list().getAdapter().getItemCount() >= 2);
        // The filter button adds a DialogFragment to the tab's child fragment manager, and its
        // AlertDialog is reached through that fragment.
        activity.findViewById(R.id.ib_backup_filter).performClick();
        BackupTestApps.await(() -> !tab.getChildFragmentManager().getFragments().isEmpty());
        AlertDialog dialog = (AlertDialog) ((DialogFragment) tab.getChildFragmentManager().getFragments().get(0)).getDialog();
        // The filter list is the first child of the dialog's custom view; it is laid out by hand,
        // as in list().
        RecyclerView filters = (RecyclerView) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        filters.measure(0, 0);
        filters.layout(0, 0, 1000, 4000);
        // Rows: backup_status, split, system_app, sort; each row is its title over its options (whatever, yes, no).
        android.view.ViewGroup split = (android.view.ViewGroup) filters.findViewHolderForAdapterPosition(1).itemView;
        ((android.view.ViewGroup) split.getChildAt(1)).getChildAt(1).performClick();
        // The choice takes effect only through the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Only com.example.two, the app with a split, passes the filter.
        BackupTestApps.await(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("com.example.two", ((TextView) list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_app_package)).getText().toString());
    }

    /** Reindex from the menu reads a backup file put into the folder, so its app is listed though not installed. */
    @Test
    public void reindexReadsTheFolder() throws Exception {
        BackupTestApps.await(() -> list().getAdapter().getItemCount() >= 2);
        // The count before reindexing is kept, so the check after it is relative to whatever the
        // list held.
        int before = list().getAdapter().getItemCount();
        // Writes gone.xapk with only a meta_v2.json entry giving the package, name and version; no
        // app with that package is installed.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "gone.xapk")))) {
            zip.putNextEntry(new ZipEntry("meta_v2.json"));
            zip.write("{\"packageName\":\"com.example.gone\",\"appName\":\"Gone\",\"versionName\":\"2.0\",\"versionCode\":20}".getBytes());
            zip.closeEntry();
        }
        // A PopupMenu is inflated only to get the real MenuItem for menu_backup_reindex; it is
        // never shown.
        PopupMenu menu = new PopupMenu(activity, activity.findViewById(R.id.ib_backup_menu));
        menu.inflate(R.menu.backup_fragment);

        new BackupMenuItemListener(tab).onMenuItemClick(menu.getMenu().findItem(R.id.menu_backup_reindex));

        // Reindexing adds exactly one entry, the app read from the new file.
        BackupTestApps.await(() -> list().getAdapter().getItemCount() == before + 1);
        ((EditText) activity.findViewById(R.id.et_backup_search)).setText("gone");
        BackupTestApps.await(() -> list().getAdapter().getItemCount() == 1);
        // The name shown comes from the appName in the file's metadata.
        assertEquals("Gone", ((TextView) list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_app_name)).getText().toString());
    }

    /** Exporting the selection backs up each selected app into its own archive, and the backup service ends with the batch. */
    @Test
    public void exportTheSelection() throws Exception {
        BackupTestApps.await(() -> list().getAdapter().getItemCount() >= 2);
        // Selects both fixtures through the view model instead of long presses on the rows.
        tab.viewModel.selection.setSelected("com.example.one", true);
        tab.viewModel.selection.setSelected("com.example.two", true);
        // The export button opens a confirmation dialog among the tab's child fragments; the
        // export runs after its positive button.
        activity.findViewById(R.id.button_backup_export).performClick();
        BackupTestApps.await(() -> !tab.getChildFragmentManager().getFragments().isEmpty());
        DialogFragment dialog = (DialogFragment) tab.getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The batch starts on the main thread, so the service is running before it; it stops once the batch reports its end.
        android.content.Intent start = null;
        // Polls for up to 20 seconds, every 20 ms, for the recorded start of the service.
        // Robolectric only records startService calls; it does not create the service.
        for (long end = System.currentTimeMillis() + 20000; start == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            start = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Builds BackupService2 from the recorded intent and delivers one start command, as the
        // system would.
        ru.jalvatra.tapk.backup2.impl.BackupService2 service = Robolectric.buildService(ru.jalvatra.tapk.backup2.impl.BackupService2.class, start)
                .create().startCommand(0, 1).get();

        // Waits until both archives exist and the service has stopped itself.
        BackupTestApps.await(() -> folder.list().length == 2 && org.robolectric.Shadows.shadowOf(service).isStoppedBySelf());
        // Each archive name joins the package, version name and version code with underscores, as
        // in com.example.one_1.0_10.xapk; sorting removes any dependence on the order of the
        // folder listing.
        assertEquals(java.util.Arrays.asList("com.example.one_1.0_10.xapk", "com.example.two_1.0_10.xapk"),
                java.util.Arrays.stream(folder.list()).sorted().toList());
    }
}
