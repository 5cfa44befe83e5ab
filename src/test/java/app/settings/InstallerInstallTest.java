/*
 * Robolectric tests of the installer tab, from choosing a file to the result of the session.
 * Shared helpers open the tab in a themed FragmentActivity, wait for the UpdateDialog sheet to
 * enable its install button, and lay out RecyclerViews so their rows are bound. An install is
 * driven by waiting for RootlessInstaller's executor and then delivering the status intent to
 * RootlessSAIPIService by hand. Because app singletons outlive Robolectric's application, reset
 * runs before every test: it destroys the activities in the static opened list and clears the
 * installer and preference singletons. Test APKs come from InstallerApks, and session state is
 * read from the tab's list adapter.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageInstaller;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.installer.ui.LocaleToggleState;
import app.listeners.BaseConstants;
import app.ui.dialogs.UpdateDialog;
import filetree.ConfigKind;
import filetree.TreeCollector;
import installer.RootlessInstaller;
import filetree.FileItem;
import filetree.Folder;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.installer.rootless.RootlessSAIPIService;
import ru.jalvatra.tapk.ui.activities.ConfirmationIntentWrapperActivity;
import ru.jalvatra.tapk.ui.activities.MainActivity;
import ru.jalvatra.tapk.ui.activities.PreferencesActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallerInstallTest.AllFilesAccess.class)
public class InstallerInstallTest {
    /** Robolectric's Environment has no storage volume to ask; the app has all-files access here. */
    @Implements(android.os.Environment.class)
    public static class AllFilesAccess extends ShadowEnvironment {
        @Implementation
        protected static boolean isExternalStorageManager() {
            return true;
        }
    }

    /**
     * A new directory per test for APKs opened by file URI; the picker tests put their files under
     * external storage instead.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 200 times, sleeping 25 ms and then running queued main-looper work, about five
     * seconds in all. Background threads progress during the sleeps, and idle runs what they
     * posted. The final assert fails with "timed out" if the condition is still false.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Singletons of the app outlive Robolectric's application between tests. */
    @org.junit.Before
    public void resetSingletons() {
        reset();
    }

    /** Screens of earlier tests, closed so that their observers of the installers' events go. */
    static final List<ActivityController<?>> opened = new java.util.ArrayList<>();

    /**
     * Static so that other test classes can call it before they build their screens.
     */
    static void reset() {
        // Each recorded screen goes through pause, stop and destroy; a RuntimeException from one
        // already gone is ignored, so the rest are still closed.
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        opened.clear();
        // Made at once for this test's application: work left running by an earlier test would
        // otherwise make it from that test's context and preferences.
        app.jalnorix.AppPreferences.instance = null;
        // Made straight away from this test's application; the existing comment gives the reason.
        app.jalnorix.AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Nulled so that the next use creates each installer again for this test's application.
        RootlessInstaller.instance = null;
        app.installer.shell.RootShellInstaller.instance = null;
        app.installer.shell.ShizukuInstaller.instance = null;
        app.installer.SaiPiInstaller.instance = null;
        // Drops the cached scan of recent files, so a later scan sees this test's storage.
        app.jalnorix.ApkScanner.cachedRecent = null;
    }

    /** The newest row of the session list for packageName, or null. */
    static installstate.InstallLogEntry row(InstallerFragment fragment, String packageName) {
        // Returns the first matching entry in adapter order.
        for (installstate.InstallLogEntry entry : fragment.listAdapter.items) {
            if (packageName.equals(entry.packageName)) return entry;
        }
        return null;
    }

    /**
     * Idles first so the dialog fragment is added under the tag installerx_dialog, then waits for
     * installButton to be enabled before returning the sheet. If no sheet was added, the lambda
     * throws NullPointerException.
     */
    static UpdateDialog sheet(androidx.fragment.app.Fragment host) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialog sheet = (UpdateDialog) host.getChildFragmentManager().findFragmentByTag("installerx_dialog");
        idleUntil(() -> sheet.installButton.isEnabled());
        return sheet;
    }

    /** The bound row at position, the list laid out tall enough to hold all rows. */
    static View row(RecyclerView list, int position) {
        // Allows a height of up to 20000, so long sheets and lists bind every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Installs through the sheet; the system reports status for the committed session. */
    static Intent install(InstallerFragment fragment, UpdateDialog sheet, int status) throws Exception {
        sheet.installButton.performClick();
        // The installer writes and commits on its own thread; a task queued after it waits for that.
        RootlessInstaller.instance.executor.submit(() -> { }).get();
        PackageInstaller packageInstaller = fragment.requireContext().getPackageManager().getPackageInstaller();
        // Takes the first session, so the caller must not have other sessions open.
        PackageInstaller.SessionInfo session = packageInstaller.getAllSessions().get(0);
        // The commit's status PendingIntent starts the service; the system fills in the extras.
        Intent callback = shadowOf(fragment.requireActivity().getApplication()).getNextStartedService();
        assertEquals(RootlessSAIPIService.class.getName(), callback.getComponent().getClassName());
        // Adds the extras the system would fill in: the session id, the requested status and the
        // session's package name.
        callback.putExtra(PackageInstaller.EXTRA_SESSION_ID, session.getSessionId()).putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, session.getAppPackageName());
        // Uses start id 1; failedSessionShowsTheReasonAndPendingOneAsksTheUser sends the same
        // intent again with start id 2.
        Robolectric.buildService(RootlessSAIPIService.class, callback).create().startCommand(0, 1);
        // Returned so a caller can resend it with another status.
        return callback;
    }

    static String stateText(InstallerFragment fragment, String packageName) {
        // Lays out the list and binds the row of the entry that row(fragment, packageName) finds;
        // with no entry, indexOf gives -1 and no holder is found.
        View view = row(fragment.listView, fragment.listAdapter.items.indexOf(row(fragment, packageName)));
        return ((TextView) view.findViewById(R.id.session_state)).getText().toString();
    }

    static InstallerFragment installerTab() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup, so AppTheme applies when the tab's views are inflated.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        // Recorded so that the next test's reset destroys it.
        opened.add(controller);
        InstallerFragment fragment = new InstallerFragment();
        // Uses the tag "installer", the same one MainActivity's tab is found by in other tests, so
        // the helpers work for both.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "installer").commitNow();
        return fragment;
    }

    @Test
    public void installButtonAsksForTheInstallPermissionThenPicksAFileForTheSheet() throws Exception {
        File apk = InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.pick", null, 3);
        InstallerFragment fragment = installerTab();
        FragmentActivity activity = fragment.requireActivity();
        // Installing through a session needs "install unknown apps" first.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        fragment.requireView().findViewById(R.id.button_install).performClick();
        // Without the install permission, the tap opens the unknown-sources settings instead of a
        // picker.
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);

        // The second tap, with the permission now allowed, opens the system document picker for a
        // result.
        fragment.requireView().findViewById(R.id.button_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // The picked APK comes back as a file URI in the result data.
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(apk)));
        UpdateDialog sheet = sheet(fragment);
        // The first adapter item is a TreeCollector, whose settings carry the package read from
        // the APK.
        assertEquals("com.example.pick", ((TreeCollector) sheet.adapter.getItem(0)).settings.packageName);
        // The tree's nodes are folders of parts; the single APK is the only child of the first
        // folder.
        FileItem only = (FileItem) ((Folder) sheet.tree.getValue().nodes.get(0)).children.get(0);
        assertEquals(apk.getPath(), only.getPath());
    }

    /** Flips Settings' "Old installer screen" switch; the app's restart is stopped short of its System.exit. */
    static void oldInstallerScreen(boolean on) {
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class).setup();
        SwitchPreference old = ((MainSettingsFragment) settings.get().getSupportFragmentManager().findFragmentByTag("preferences")).findPreference("use_old_installer");
        // The switch must start in the other state, so every call is a real flip.
        assertTrue(old.isChecked() != on);
        // The click restarts the app through System.exit. This security manager allows every
        // permission but throws on exit, which ends the click there.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            old.performClick();
            // Reaching this line means no exit was attempted.
            org.junit.Assert.fail("no restart");
        } catch (SecurityException restarted) {
        } finally {
            // Removed in finally, so later code exits normally, and the settings screen is
            // destroyed.
            System.setSecurityManager(null);
            settings.pause().stop().destroy();
        }
    }

    /** Taps Install with the switch on and ticks files in the built-in picker. */
    static void pickBuiltIn(InstallerFragment fragment, File... files) {
        // The files are ticked in the given order; the split test ticks density, base, locale and
        // still expects the base first in the session.
        app.filepicker.FilePickerDialog picker = openBuiltInPicker(fragment);
        for (File file : files) row(picker.fileList, rowOf(picker, file)).performClick();
        picker.findViewById(R.id.select).performClick();
    }

    /** The Install button with the old installer screen on opens the built-in picker. */
    static app.filepicker.FilePickerDialog openBuiltInPicker(InstallerFragment fragment) {
        fragment.requireView().findViewById(R.id.button_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (app.filepicker.FilePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Searches linearly by path; if the file is not listed, the index runs past the end and get
     * throws.
     */
    static int rowOf(app.filepicker.FilePickerDialog picker, File file) {
        int at = 0;
        while (!file.getPath().equals(((app.filepicker.model.FileEntry) picker.fileAdapter.items.get(at)).path)) at++;
        return at;
    }

    /** The parts a PackageInstaller session is given. */
    @Implements(PackageInstaller.Session.class)
    public static class SessionParts extends ShadowPackageInstaller.ShadowSession {
        /**
         * Each entry is the part name and its declared length joined by a colon.
         */
        static final List<String> written = new java.util.ArrayList<>();

        @Implementation
        @Override
        protected java.io.OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws java.io.IOException {
            written.add(name + ":" + lengthBytes);
            return super.openWrite(name, offsetBytes, lengthBytes);
        }
    }

    @Test
    @Config(shadows = {AllFilesAccess.class, SessionParts.class})
    public void oldInstallerScreenPicksABaseAndItsSplitApksIntoOneSession() throws Exception {
        // The files go under external storage, which the built-in picker browses.
        File dir = android.os.Environment.getExternalStorageDirectory();
        File base = InstallerApks.apk(dir, "base.apk", "com.example.picked", null, 3);
        File locale = InstallerApks.apk(dir, "split_config.en.apk", "com.example.picked", "config.en", 3);
        File density = InstallerApks.apk(dir, "split_config.mdpi.apk", "com.example.picked", "config.mdpi", 3);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        oldInstallerScreen(true);
        InstallerFragment fragment = installerTab();
        pickBuiltIn(fragment, density, base, locale);
        UpdateDialog sheet = sheet(fragment);
        assertEquals("com.example.picked", sheet.tree.getValue().settings.packageName);
        // collectChildren yields the three picked parts.
        assertEquals(3, sheet.tree.getValue().collectChildren().size());

        install(fragment, sheet, PackageInstaller.STATUS_SUCCESS);
        // The parts are written as 0.apk, 1.apk and 2.apk in base, locale, density order, each
        // with its file's length, although they were ticked in another order.
        assertEquals(java.util.Arrays.asList("0.apk:" + base.length(), "1.apk:" + locale.length(), "2.apk:" + density.length()), SessionParts.written);
    }

    @Test
    public void oldInstallerScreenStillOpensOneArchiveAndOffBringsBackTheSheetsPicker() throws Exception {
        File apks = InstallerApks.apks(android.os.Environment.getExternalStorageDirectory(), "picked.apks", "com.example.archive", "config.mdpi");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        oldInstallerScreen(true);
        InstallerFragment fragment = installerTab();
        pickBuiltIn(fragment, apks);
        UpdateDialog sheet = sheet(fragment);
        // The built-in picker still opens a single .apks archive.
        assertEquals("com.example.archive", sheet.tree.getValue().settings.packageName);
        // The sheet is dismissed before the switch is turned off again.
        sheet.dismiss();

        oldInstallerScreen(false);
        fragment.requireView().findViewById(R.id.button_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch off, Install opens the system document picker again.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(fragment.requireActivity()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void backInASubfolderOfTheBuiltInPickerGoesUpAFolder() throws Exception {
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "apps");
        folder.mkdirs();
        InstallerApks.apk(folder, "demo.apk", "com.example.folder", null, 3);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        oldInstallerScreen(true);
        app.filepicker.FilePickerDialog picker = openBuiltInPicker(installerTab());
        // The row of the apps folder in its parent listing; clicking it enters the folder.
        int at = rowOf(picker, folder);
        row(picker.fileList, at).performClick();
        assertEquals(folder, picker.currentDir);

        // Back leaves the folder instead of closing the dialog, and the parent listing shows the
        // folder again at the same index.
        picker.onBackPressed();
        assertTrue(picker.isShowing());
        assertEquals(folder.getPath(), ((app.filepicker.model.FileEntry) picker.fileAdapter.items.get(at)).path);
    }

    @Test
    public void viewIntentGoesThroughTheProxyToTheInstallerTabsSheet() throws Exception {
        File apk = InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.view", null, 3);
        Uri uri = Uri.fromFile(apk);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
        // Another app's VIEW reaches the proxy activity, which hands it on to MainActivity and finishes.
        assertEquals(BaseConstants.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Only create is run; the forwarded intent and the finishing state are already there
        // afterwards.
        ActivityController<BaseConstants> proxy = Robolectric.buildActivity(BaseConstants.class, view).create();
        Intent forwarded = shadowOf(proxy.get()).getNextStartedActivity();
        assertTrue(proxy.get().isFinishing());

        // The start-up version check goes to a closed local port instead of the store's host.
        System.setProperty("tapk.server", "http://127.0.0.1:9");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("accepted", true).commit();
        // MainActivity receives the forwarded intent, and its installer tab opens the sheet for
        // the file.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, forwarded).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        UpdateDialog sheet = sheet(main.getSupportFragmentManager().findFragmentByTag("installer"));
        assertEquals("com.example.view", sheet.tree.getValue().settings.packageName);
    }

    @Test
    public void fileOpenedWhileRunningIsNotOpenedAgainWhenTheScreenIsRecreated() throws Exception {
        File apk = InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.again", null, 3);
        System.setProperty("tapk.server", "http://127.0.0.1:9");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("accepted", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        // newIntent delivers the VIEW to the running activity, as when a file is opened while the
        // app runs.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"));
        UpdateDialog sheet = sheet(controller.get().getSupportFragmentManager().findFragmentByTag("installer"));
        assertEquals("com.example.again", sheet.tree.getValue().settings.packageName);
        sheet.dismiss();

        // A theme or locale change recreates the screen with the intent it last stored (setIntent);
        // Robolectric's recreate() would reuse the first one, so the relaunch is made by hand.
        android.os.Bundle saved = new android.os.Bundle();
        // The state is saved between stop and destroy, the order in which Android does it.
        controller.pause().stop().saveInstanceState(saved).destroy();
        // The new activity is built from the intent the old one last held, which is the VIEW,
        // together with the saved state.
        ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class, controller.get().getIntent()).setup(saved);
        opened.add(recreated);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment installer = recreated.get().getSupportFragmentManager().findFragmentByTag("installer");
        // After the relaunch there is no sheet, so the file is not opened a second time.
        assertEquals(null, installer.getChildFragmentManager().findFragmentByTag("installerx_dialog"));
    }

    @Test
    public void sheetReviewsTheSplitPartsOfAnUpdate() throws Exception {
        // Six splits of the package, each at version code 7, so over the installed 1.5 (5) it
        // reads as an update to 1.7 (7).
        File apks = InstallerApks.apks(tmp.getRoot(), "demo.apks", "com.example.review",
                "config.arm64_v8a", "config.x86_64", "config.xxhdpi", "config.mdpi", "config.en", "config.fr");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.review";
        installed.versionName = "1.5";
        installed.setLongVersionCode(5);
        // The installed version requests CAMERA and targets SDK 30; the archive's bare manifests
        // request no permissions.
        installed.requestedPermissions = new String[]{"android.permission.CAMERA"};
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.targetSdkVersion = 30;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        InstallerFragment fragment = installerTab();
        fragment.openUri(Uri.fromFile(apks), null);
        UpdateDialog sheet = sheet(fragment);

        // The button reads as an update because the package is already installed.
        assertEquals(sheet.getString(R.string.installerx_dialog_update), sheet.installButton.getText().toString());
        View header = row(sheet.recyclerView, 0);
        assertEquals("Demo App", ((TextView) header.findViewById(R.id.tv_installerx_header_app_title)).getText().toString());
        assertEquals("1.5 (5) → 1.7 (7)", ((TextView) header.findViewById(R.id.tv_installerx_header_app_version)).getText().toString());
        // The update changes the target SDK (its chips come first) and drops CAMERA (removals last).
        ChipGroup chips = row(sheet.recyclerView, 1).findViewById(R.id.group_installerx_update_permissions);
        // Chip 1 is the target SDK chip, formatted from 30 to the targetSdk read from the archive;
        // chip 0 is not checked here.
        assertEquals(sheet.getString(R.string.installerx_sdk_chip_target, 30, sheet.tree.getValue().settings.targetSdk),
                ((Chip) chips.getChildAt(1)).getText().toString());
        assertEquals("android.permission.CAMERA", ((Chip) chips.getChildAt(chips.getChildCount() - 1)).getText().toString());

        List nodes = sheet.tree.getValue().nodes;
        assertEquals(ConfigKind.BASE_APK, ((Folder) nodes.get(0)).root);
        // The first of the four folders holds the base APK.
        assertEquals(4, nodes.size());
        FileItem base = (FileItem) ((Folder) nodes.get(0)).children.get(0);
        // The base is required: checked and locked.
        assertTrue(base.isExcluded() && base.isIncluded());
        // Only en among the languages and only mdpi among the densities are checked, matching the
        // default locale and density of the Robolectric device.
        assertEquals("split_config.en.apk", checked(sheet, ConfigKind.CONFIG_LOCALE));
        assertEquals("split_config.mdpi.apk", checked(sheet, ConfigKind.CONFIG_DENSITY));
        // The other language waits behind the toggle, which shows it.
        Object french = folder(sheet, ConfigKind.CONFIG_LOCALE).children.get(1);
        assertEquals("split_config.fr.apk", ((FileItem) french).name);
        // The adapter's items are the rows shown, and the French part is not among them until the
        // toggle is tapped.
        assertTrue(!sheet.adapter.items.contains(french));
        int toggle = 0;
        while (!(sheet.adapter.getItem(toggle) instanceof LocaleToggleState)) toggle++;
        // The toggle counts one hidden language, fr.
        assertEquals(1, ((LocaleToggleState) sheet.adapter.getItem(toggle)).count);
        row(sheet.recyclerView, toggle).performClick();
        assertTrue(sheet.adapter.items.contains(french));
    }

    @Test
    public void firstPreferredLanguagesSplitWinsOverALanguageBetweenItsRegions() throws Exception {
        File apks = InstallerApks.apks(tmp.getRoot(), "demo.apks", "com.example.languages", "config.de", "config.en");
        android.content.res.Configuration system = android.content.res.Resources.getSystem().getConfiguration();
        android.os.LocaleList before = system.getLocales();
        // The preferred languages are en-US, de-DE, en-GB: en comes first and last with de
        // between. The en split must still win because en-US is first. The shared system
        // configuration is restored in finally.
        system.setLocales(android.os.LocaleList.forLanguageTags("en-US,de-DE,en-GB"));
        try {
            InstallerFragment fragment = installerTab();
            fragment.openUri(Uri.fromFile(apks), null);
            assertEquals("split_config.en.apk", checked(sheet(fragment), ConfigKind.CONFIG_LOCALE));
        } finally {
            system.setLocales(before);
        }
    }

    /**
     * Returns the first folder whose root is kind, or null; callers use the result without
     * checking it.
     */
    static Folder folder(UpdateDialog sheet, ConfigKind kind) {
        for (Object node : sheet.tree.getValue().nodes) if (((Folder) node).root == kind) return (Folder) node;
        return null;
    }

    /**
     * Joins the names of the included parts with commas, in child order; returns null when none is
     * included.
     */
    static String checked(UpdateDialog sheet, ConfigKind kind) {
        String names = null;
        for (Object part : folder(sheet, kind).children) {
            if (((FileItem) part).isIncluded()) names = names == null ? ((FileItem) part).name : names + "," + ((FileItem) part).name;
        }
        return names;
    }

    @Test
    public void installCommitsAPackageInstallerSessionThatTheStatusServiceReports() throws Exception {
        File apks = InstallerApks.apks(tmp.getRoot(), "demo.apks", "com.example.session", "config.xxhdpi", "config.mdpi");
        InstallerFragment fragment = installerTab();
        fragment.openUri(Uri.fromFile(apks), null);
        install(fragment, sheet(fragment), PackageInstaller.STATUS_SUCCESS);
        PackageInstaller.SessionInfo session = fragment.requireContext().getPackageManager().getPackageInstaller().getAllSessions().get(0);
        // The committed session carries the package read from the archive.
        assertEquals("com.example.session", session.getAppPackageName());
        // Waits for the session's entry to reach status 4 after the success status is delivered.
        idleUntil(() -> row(fragment, "com.example.session") != null && row(fragment, "com.example.session").status == 4);
    }

    @Test
    public void sessionListShowsTheResultDeletesTheFileAndHidesTheRow() throws Exception {
        File apk = InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.result", null, 3);
        InstallerFragment fragment = installerTab();
        fragment.openUri(Uri.fromFile(apk), null);
        UpdateDialog sheet = sheet(fragment);
        // The sheet's header offers to delete the file after the install.
        ((android.widget.CheckBox) row(sheet.recyclerView, 0).findViewById(R.id.cb_installerx_delete_after_install)).performClick();
        install(fragment, sheet, PackageInstaller.STATUS_SUCCESS);
        idleUntil(() -> row(fragment, "com.example.result") != null && row(fragment, "com.example.result").status == 4);
        assertEquals(fragment.getString(R.string.installer_state_installed), stateText(fragment, "com.example.result"));
        // The file is deleted after the state is shown, so its absence is polled for.
        idleUntil(() -> !apk.exists());

        installstate.InstallLogEntry done = row(fragment, "com.example.result");
        // The hide button removes the entry from the adapter's items.
        row(fragment.listView, fragment.listAdapter.items.indexOf(done)).findViewById(R.id.session_hide).performClick();
        assertTrue(!fragment.listAdapter.items.contains(done));
    }

    @Test
    public void recentApkOnTheStorageIsListedAndATapOpensTheSheet() throws Exception {
        File downloads = new File(android.os.Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        InstallerApks.apk(downloads, "recent.apk", "com.example.recent", null, 2);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        InstallerFragment fragment = installerTab();
        // Waits for the background scan to list the one APK in Download.
        idleUntil(() -> fragment.recentList.getChildCount() == 1);
        assertEquals(View.VISIBLE, fragment.recentSection.getVisibility());

        View recent = fragment.recentList.getChildAt(0);
        // The tap is sent as a touch down and a touch up at (5, 5), 10 ms apart.
        recent.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        recent.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("com.example.recent", sheet(fragment).tree.getValue().settings.packageName);
    }

    @Test
    public void failedSessionShowsTheReasonAndPendingOneAsksTheUser() throws Exception {
        File apk = InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.failed", null, 3);
        InstallerFragment fragment = installerTab();
        fragment.openUri(Uri.fromFile(apk), null);
        UpdateDialog sheet = sheet(fragment);
        ((android.widget.CheckBox) row(sheet.recyclerView, 0).findViewById(R.id.cb_installerx_delete_after_install)).performClick();
        // A PENDING_USER_ACTION status leaves the session waiting for the user.
        Intent callback = install(fragment, sheet, PackageInstaller.STATUS_PENDING_USER_ACTION);
        idleUntil(() -> row(fragment, "com.example.failed") != null && row(fragment, "com.example.failed").status == 3);
        assertEquals(fragment.getString(R.string.installer_state_pending_user_action), stateText(fragment, "com.example.failed"));
        // The system's confirmation screen is shown through the wrapper activity.
        Intent wrapper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfirmationIntentWrapperActivity.class.getName(), wrapper.getComponent().getClassName());

        // The same session's intent is sent again, now with STATUS_FAILURE_CONFLICT and start id
        // 2.
        callback.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT);
        Robolectric.buildService(RootlessSAIPIService.class, callback).create().startCommand(0, 2);
        idleUntil(() -> row(fragment, "com.example.failed").status == 5);
        assertEquals(fragment.getString(R.string.installer_error_conflict), stateText(fragment, "com.example.failed"));
        // Only a success deletes the file.
        shadowOf(Looper.getMainLooper()).idle();
        // The delete box was ticked, but the failed install keeps the file.
        assertTrue(apk.exists());
    }

    @Test
    public void xapkNamesItsBaseInItsManifest() throws Exception {
        // The archive's base is named com.example.xapk.apk, not base.apk; manifest.json marks it
        // with the id base.
        File xapk = new File(tmp.getRoot(), "demo.xapk");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(xapk))) {
            out.putNextEntry(new java.util.zip.ZipEntry("manifest.json"));
            out.write("{\"split_apks\":[{\"file\":\"com.example.xapk.apk\",\"id\":\"base\"}]}".getBytes());
            out.putNextEntry(new java.util.zip.ZipEntry("com.example.xapk.apk"));
            out.write(java.nio.file.Files.readAllBytes(InstallerApks.apk(tmp.getRoot(), "x.apk", "com.example.xapk", null, 3).toPath()));
        }
        InstallerFragment fragment = installerTab();
        fragment.openUri(Uri.fromFile(xapk), null);
        UpdateDialog sheet = sheet(fragment);
        assertEquals("com.example.xapk", sheet.tree.getValue().settings.packageName);
        assertEquals(ConfigKind.BASE_APK, ((Folder) sheet.tree.getValue().nodes.get(0)).root);
    }

    @Test
    public void fileGoneBeforeTheInstallAbandonsTheSession() throws Exception {
        File apk = InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.gone", null, 3);
        InstallerFragment fragment = installerTab();
        fragment.openUri(Uri.fromFile(apk), null);
        UpdateDialog sheet = sheet(fragment);
        // The APK is deleted after the sheet has read it but before the install starts.
        apk.delete();
        sheet.installButton.performClick();
        // Waits for the installer's thread to finish the attempt.
        RootlessInstaller.instance.executor.submit(() -> { }).get();
        // No session is left open after the failed read.
        assertTrue(fragment.requireContext().getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        idleUntil(() -> row(fragment, "com.example.gone") != null && row(fragment, "com.example.gone").status == 5);
        assertEquals(fragment.getString(R.string.installer_error_generic), stateText(fragment, "com.example.gone"));
    }

    @Test
    public void archiveWithoutABaseApkIsRefused() throws Exception {
        // Built only so its split can be copied; the broken archive has no base.apk.
        File apks = InstallerApks.apks(tmp.getRoot(), "demo.apks", "com.example.broken", "config.xxhdpi");
        File broken = new File(tmp.getRoot(), "broken.apks");
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apks);
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(broken))) {
            out.putNextEntry(new java.util.zip.ZipEntry("split_config.xxhdpi.apk"));
            zip.getInputStream(zip.getEntry("split_config.xxhdpi.apk")).transferTo(out);
        }
        InstallerFragment fragment = installerTab();
        fragment.openUri(Uri.fromFile(broken), null);
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialog sheet = (UpdateDialog) fragment.getChildFragmentManager().findFragmentByTag("installerx_dialog");
        // The sheet stays open and shows the error instead of enabling Install.
        idleUntil(() -> sheet.errorView.getVisibility() == View.VISIBLE);
        assertEquals(sheet.getString(R.string.installerx_dialog_error, sheet.getString(R.string.installer_error_bad_apks)), sheet.errorView.getText().toString());
        assertTrue(!sheet.installButton.isEnabled());
    }

    @Test
    public void sheetReadsItsFileAgainWhenTheScreenIsRecreated() throws Exception {
        File apk = InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.rotated", null, 3);
        InstallerFragment fragment = installerTab();
        fragment.openUri(Uri.fromFile(apk), null);
        sheet(fragment);
        // Rotation: the activity is made again and restores the tab with its sheet.
        ActivityController<?> controller = opened.get(opened.size() - 1).recreate();
        InstallerFragment again = (InstallerFragment) ((FragmentActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("installer");
        // sheet(again) waits until the recreated sheet enables Install, meaning it has read the
        // file again.
        assertEquals("com.example.rotated", sheet(again).tree.getValue().settings.packageName);
    }
}
