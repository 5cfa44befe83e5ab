/*
 * Tests the permissions, components, certificate and intents screens for one fake package.
 * target() builds the package's base info, each test adds the details it needs and installs it
 * into the shadow package manager, and start() launches the screen with the package extra and
 * drains the main looper. setUp makes AsyncTasks run inline, so a single idle delivers each
 * screen's results. clipboard() reads what the copy buttons wrote, component() fills a component's
 * fields, and run() executes an external tool such as keytool or aapt, failing with its output if
 * the tool exits non-zero.
 */
package ru.jalvatra.tapk.ui.activities.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.info.CertificateEntry;
import app.info.CertificateField2;
import app.info.CertificateSection;
import app.info.ComponentGroup;
import app.info.FieldEntry;
import app.info.IntentSection;
import app.info.PermissionItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadow.api.Shadow;

import ru.jalvatra.tapk.R;

/** The four app-info screens, each started with its extra for an installed package. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoScreensTest {
    private static final String PKG = "com.example.target";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private ShadowPackageManager pm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pm = shadowOf(context.getPackageManager());
        // The screens' AsyncTasks run at once; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The version name 2.0 reappears in the file names the save buttons write, such as
     * com.example.target_2.0_certificate.html.
     */
    private PackageInfo target() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.targetSdkVersion = 34;
        return info;
    }

    private static <T> T start(Class<T> type, String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, PKG);
        // The raw Class cast lets one generic helper build any of the four screens; the cast back
        // to T is unchecked.
        T activity = (T) Robolectric.buildActivity((Class) type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String clipboard() {
        // A test that has copied nothing fails here on the missing clip.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void permissionsShowTheTargetsGrantsInGroups() {
        PackageInfo info = target();
        // The flags array runs parallel to the permissions, so only CAMERA is granted.
        info.requestedPermissions = new String[]{"com.example.target.SYNC", "android.permission.READ_CONTACTS", "android.permission.CAMERA"};
        info.requestedPermissionsFlags = new int[]{0, 0, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        pm.installPackage(info);
        // Only CAMERA has a PermissionInfo, which gives it a label and the dangerous level; the
        // other two have none.
        PermissionInfo camera = new PermissionInfo();
        camera.name = "android.permission.CAMERA";
        camera.nonLocalizedLabel = "take pictures";
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        pm.addPermissionInfo(camera);

        PermissionsActivity activity = start(PermissionsActivity.class, "extra_package_name");

        List<Object> rows = activity.permissionRows;
        // Six rows are expected: from index 1 they run system header, CAMERA, READ_CONTACTS,
        // custom header and SYNC; row 0 is not checked.
        assertEquals(6, rows.size());
        assertEquals(activity.getString(R.string.app_info_system_permissions), rows.get(1));
        // Granted first: the target holds CAMERA, this app holds nothing.
        PermissionItem first = (PermissionItem) rows.get(2);
        assertEquals("CAMERA", first.name);
        assertEquals("take pictures", first.label);
        assertTrue(first.granted);
        assertEquals("dangerous", first.protectionLevel);
        assertFalse(((PermissionItem) rows.get(3)).granted);
        assertEquals(activity.getString(R.string.app_info_custom_permissions), rows.get(4));
        assertEquals("com.example.target.SYNC", ((PermissionItem) rows.get(5)).name);

        // The granted row shows its dangerous warning.
        View row = activity.recyclerView.getLayoutManager().findViewByPosition(2);
        assertEquals("CAMERA", ((TextView) row.findViewById(R.id.nameView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.warning_button).getVisibility());

        activity.findViewById(R.id.ic_copy).performClick();
        // The copied text writes each permission as "label (NAME): yes" for granted ones.
        assertTrue(clipboard(), clipboard().contains("take pictures (CAMERA): " + activity.getString(R.string.yes)));
    }

    @Test
    public void specialAccessIsTheTargetsNotThisApps() {
        PackageInfo info = target();
        // The uid ties the package to the app-op mode set below.
        info.applicationInfo.uid = 10123;
        info.requestedPermissions = new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"};
        info.requestedPermissionsFlags = new int[]{0};
        pm.installPackage(info);
        // This app may install packages; the target is refused.
        pm.setCanRequestPackageInstalls(true);
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_REQUEST_INSTALL_PACKAGES, 10123, PKG, AppOpsManager.MODE_ERRORED);

        PermissionsActivity activity = start(PermissionsActivity.class, "extra_package_name");

        PermissionItem install = (PermissionItem) activity.permissionRows.get(2);
        assertEquals("REQUEST_INSTALL_PACKAGES", install.name);
        // Granted follows the app op for the target's uid, so this app's own install permission
        // does not count.
        assertFalse(install.granted);
    }

    @Test
    public void componentsAreGroupedFilteredAndSearched() {
        PackageInfo info = target();
        // Main is exported, enabled and a launcher; Hidden is neither exported nor enabled;
        // SyncService also needs a permission.
        ActivityInfo main = component(new ActivityInfo(), ".Main", true, true);
        ActivityInfo hidden = component(new ActivityInfo(), ".Hidden", false, false);
        ServiceInfo sync = component(new ServiceInfo(), ".SyncService", true, true);
        sync.permission = "com.example.target.BIND";
        // Hidden comes first in the array, yet Main is expected first in the activities group.
        info.activities = new ActivityInfo[]{hidden, main};
        info.services = new ServiceInfo[]{sync};
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = main;
        // This resolve entry is what gives Main its launcher badge.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), launcher);

        ServicesActivity activity = start(ServicesActivity.class, "package_name");

        List<ComponentGroup> shown = activity.adapter.items;
        assertEquals(2, shown.size());
        assertEquals(activity.getString(R.string.app_info_components_activities, 2), shown.get(0).title);
        FieldEntry first = shown.get(0).items.get(0);
        assertEquals("Main", first.name);
        // A row's detail joins its badges with " · ", in the order exported, enabled, launcher.
        assertEquals(String.join(" · ", activity.getString(R.string.app_info_components_exported),
                activity.getString(R.string.app_info_components_enabled), activity.getString(R.string.app_info_components_launcher)), first.detail);

        // Each chip keeps what its name says.
        activity.findViewById(R.id.filter_disabled).performClick();
        shown = activity.adapter.items;
        assertEquals(1, shown.size());
        assertEquals("Hidden", shown.get(0).items.get(0).name);
        // A click on the permission chip shows SyncService, and a second click on the same chip
        // comes before the search.
        activity.findViewById(R.id.filter_requires_permission).performClick();
        assertEquals("SyncService", ((ComponentGroup) activity.adapter.items.get(0)).items.get(0).name);
        activity.findViewById(R.id.filter_requires_permission).performClick();

        // The search box matches names, not only the badges.
        activity.findViewById(R.id.ic_search_toggle).performClick();
        ((TextView) activity.findViewById(R.id.input_component_search)).setText("sync");
        shown = activity.adapter.items;
        assertEquals(1, shown.size());
        assertEquals(activity.getString(R.string.app_info_components_services, 1), shown.get(0).title);
    }

    private static <T extends android.content.pm.ComponentInfo> T component(T info, String name, boolean exported, boolean enabled) {
        info.packageName = PKG;
        // The full name is the package plus the suffix; the screens show "Main" with the package
        // prefix removed.
        info.name = PKG + name;
        info.exported = exported;
        info.enabled = enabled;
        info.processName = PKG;
        return info;
    }

    @Test
    public void certificateShowsTheSignersFields() throws Exception {
        File keystore = new File(tmp.getRoot(), "ks.p12");
        File cert = new File(tmp.getRoot(), "cert.der");
        // keytool comes from the running JDK; the 30-day validity and the Android Debug subject
        // set up the expected "debug · valid" status.
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        run(keytool, "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "secret1",
                "-alias", "k", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=Android Debug, O=Android, C=US");
        run(keytool, "-exportcert", "-keystore", keystore.getPath(), "-storepass", "secret1", "-alias", "k", "-file", cert.getPath());
        byte[] der = Files.readAllBytes(cert.toPath());
        PackageInfo info = target();
        // SigningInfo is made through Shadow.newInstanceOf and given the single exported DER
        // certificate as its signature.
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(der)});
        pm.installPackage(info);

        CertificateActivity activity = start(CertificateActivity.class, "package_name");

        List<CertificateSection> sections = activity.adapter.items;
        // Four sections are expected: status first, then the SHA-256, then one holding the
        // subject's common name, and a fourth whose third field is the country.
        assertEquals(4, sections.size());
        CertificateEntry status = (CertificateEntry) sections.get(0).fields.get(0);
        assertEquals(activity.getString(R.string.app_info_cert_status_debug) + " · " + activity.getString(R.string.app_info_cert_status_valid), status.value);
        StringBuilder sha256 = new StringBuilder();
        // The expected hash is upper-case hex with no separators: a byte 0x0a becomes "0A".
        for (byte b : MessageDigest.getInstance("SHA-256").digest(der)) sha256.append(String.format("%02X", b));
        assertEquals(sha256.toString(), ((CertificateEntry) sections.get(1).fields.get(0)).value);
        assertEquals("Android Debug", ((CertificateEntry) sections.get(2).fields.get(0)).value);
        assertEquals("US", ((CertificateEntry) sections.get(3).fields.get(2)).value);
        // A debug signer shows the warning.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warn_text).getVisibility());

        activity.findViewById(R.id.ic_save).performClick();
        // Save writes to the public Downloads folder as package_version_certificate.html.
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), PKG + "_2.0_certificate.html");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains(sha256));
        activity.findViewById(R.id.ic_copy).performClick();
        assertTrue(clipboard(), clipboard().contains(": " + sha256 + "\n"));
    }

    private static void run(String... command) throws Exception {
        // stderr is merged into stdout and read to the end before waitFor, so a chatty tool cannot
        // block on a full pipe; the output becomes the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
    }

    @Test
    public void intentsAreReadFromTheApksBinaryManifest() throws Exception {
        File manifest = tmp.newFile("AndroidManifest.xml");
        // The manifest has a launcher activity, a verified https web link and a permission-guarded
        // SEND receiver, which give the three expected sections.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PKG + "\">"
                + "<application>"
                + "<activity android:name=\".Main\" android:exported=\"true\"><intent-filter>"
                + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                + "</intent-filter></activity>"
                + "<activity android:name=\"com.example.target.ui.Web\"><intent-filter android:autoVerify=\"true\">"
                + "<action android:name=\"android.intent.action.VIEW\"/><data android:scheme=\"https\" android:host=\"example.com\"/>"
                + "</intent-filter></activity>"
                + "<receiver android:name=\"Share\" android:permission=\"com.example.SEND\"><intent-filter>"
                + "<action android:name=\"android.intent.action.SEND\"/><data android:mimeType=\"text/plain\"/>"
                + "</intent-filter></receiver>"
                + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(tmp.getRoot(), "target.apk");
        // aapt compiles the text manifest into the binary form inside an APK, linking against the
        // framework resources at the given path; it must be on the PATH.
        run("aapt", "package", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
        PackageInfo info = target();
        // sourceDir points the screen at this APK, whose manifest it reads.
        info.applicationInfo.sourceDir = apk.getPath();
        pm.installPackage(info);

        IntentsActivity activity = start(IntentsActivity.class, "package_name");

        List<IntentSection> sections = activity.adapter.items;
        assertEquals(3, sections.size());
        assertEquals(activity.getString(R.string.app_info_intents_launcher, 1), sections.get(0).title);
        assertEquals("Main", ((CertificateField2) sections.get(0).fields.get(0)).label);
        assertEquals(activity.getString(R.string.app_info_intents_weblinks, 1), sections.get(1).title);
        CertificateField2 web = (CertificateField2) sections.get(1).fields.get(0);
        // The label drops the package prefix, so com.example.target.ui.Web shows as ui.Web.
        assertEquals("ui.Web", web.label);
        assertTrue(web.value, web.value.contains(activity.getString(R.string.app_info_intents_data_value, "scheme=https, host=example.com")));
        assertTrue(web.value.contains(activity.getString(R.string.app_info_intents_autoverify)));
        // The Web activity sets no exported attribute, and the screen reports it as not exported.
        assertTrue(web.value.contains(activity.getString(R.string.app_info_intents_exported_value, activity.getString(R.string.no))));
        // An activity without targetActivity gets no target row.
        assertFalse(web.value, web.value.contains(activity.getString(R.string.app_info_intents_target_value, activity.getString(R.string.app_info_unknown))));
        assertEquals(activity.getString(R.string.app_info_intents_share, 1), sections.get(2).title);
        CertificateField2 share = (CertificateField2) sections.get(2).fields.get(0);
        // A receiver name without a leading dot still resolves to package.Share.
        assertTrue(share.value, share.value.startsWith(PKG + ".Share\n"));
        assertTrue(share.value.contains(activity.getString(R.string.app_info_intents_permission_value, "com.example.SEND")));

        activity.findViewById(R.id.ic_copy).performClick();
        // The copied text lists each section as "title:" followed by its labels, one per line.
        assertTrue(clipboard().contains(sections.get(1).title + ":\nui.Web\n"));
        activity.findViewById(R.id.ic_save).performClick();
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), PKG + "_2.0_intents.html");
        // The saved HTML lists each entry as a bold label followed by a line break.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("<li><b>ui.Web</b><br>"));
    }
}
