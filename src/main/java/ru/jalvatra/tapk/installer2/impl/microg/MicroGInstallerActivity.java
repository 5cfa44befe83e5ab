/*
 * Hands a staged set of APK files to an external installer activity and passes its outcome on.
 * onCreate checks that the installer is available, lists and sorts the staged files, grants read
 * access to each one through the FileProvider and starts the installer for a result. Every exit
 * path ends in reportResult, which broadcasts the outcome to MicroGInstallResultReceiver, revokes
 * the grants and finishes the activity. The finished flag makes only the first report count.
 */
package ru.jalvatra.tapk.installer2.impl.microg;

import app.installer.ApkFileFilter;
import app.installer.ApkMetadataHelper;
import app.installer.ApkNameKey;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.e_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MicroGInstallerActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance does not launch the installer again, and its result still arrives
        // through onActivityResult, but grantedUris is empty at that point.
        if (savedInstanceState != null) return;

        int installerVersion = ApkMetadataHelper.getMicroGStatus(this);
        // Any status other than 1 is reported as a failure with result code 0.
        if (installerVersion != 1) {
            reportResult(0, "tapk:microg_unavailable");
            return;
        }

        List files = getStagedFiles();
        if (files.isEmpty()) {
            reportResult(0, "tapk:microg_no_files");
            return;
        }

        try {
            ArrayList uris = new ArrayList(files.size());
            Iterator iterator = files.iterator();
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths, and the catch below reports that as a launch failure.
                Uri uri = FileProvider.getUriForFile(this, "ru.jalvatra.tapk.fileprovider", file);
                // The same flag is revoked in reportResult.
                grantUriPermission("com.android.vending", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                grantedUris.add(uri);
                uris.add(uri);
            }
            Intent intent = ApkMetadataHelper.createMultiApkIntent(uris);
            // The installer's answer comes back in onActivityResult under REQUEST_INSTALL_APK.
            startActivityForResult(intent, REQUEST_INSTALL_APK);
        } catch (ActivityNotFoundException | IllegalArgumentException | SecurityException e) {
            Log.w("MicroGInstallerActivity", "Unable to launch microG installer", e);
            reportResult(0, "tapk:microg_launch_failed");
        }
    }

    /**
     * Returns an empty list when e_2.isMicroGStagingDir rejects the directory or listing fails. Files are sorted by
     * ApkNameKey so the installer gets a stable order. The returned list is fixed-size.
     */
    public final List getStagedFiles() {
        String stagedDirectory = getIntent().getStringExtra("staged_directory");
        File directory = stagedDirectory != null ? new File(stagedDirectory) : null;
        if (!e_2.isMicroGStagingDir(this, directory)) return new ArrayList();

        File[] files = directory.listFiles(new ApkFileFilter());
        if (files == null) return new ArrayList();

        Arrays.sort(files, Comparator.comparing(new ApkNameKey()));
        return Arrays.asList(files);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are not reported.
        if (requestCode != REQUEST_INSTALL_APK) return;

        // data is null when the installer returns no intent, so error is then null and only the
        // result code is passed on.
        String error = data != null ? data.getStringExtra("error") : null;
        reportResult(resultCode, error);
    }

    public final void reportResult(int resultCode, String error) {

        // Guards against a second report, such as a late result after a failure has already
        // finished the activity, so only the first call broadcasts and revokes.
        if (finished) return;
        finished = true;

        // The staged directory is passed on so the receiver can delete it once the result is
        // recorded.
        Intent resultIntent = new Intent(this, MicroGInstallResultReceiver.class)
                .putExtra("session_id", getIntent().getStringExtra("session_id"))
                .putExtra("package_name", getIntent().getStringExtra("package_name"))
                .putExtra("staged_directory", getIntent().getStringExtra("staged_directory"))
                .putExtra("result_code", resultCode)
                .putExtra("error", error);
        sendBroadcast(resultIntent);
        // Rebuild the URI list when nothing was granted in this instance, so permissions are still revoked
        if (grantedUris.isEmpty()) {
            Iterator iterator = getStagedFiles().iterator();
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                try {
                    grantedUris.add(FileProvider.getUriForFile(this, "ru.jalvatra.tapk.fileprovider", file));
                } catch (IllegalArgumentException e) {
                }
            }
        }

        // A revoke that throws SecurityException is skipped so that the remaining URIs are still
        // revoked.
        Iterator iterator = grantedUris.iterator();
        while (iterator.hasNext()) {
            Uri uri = (Uri) iterator.next();
            try {
                revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
            }
        }
        grantedUris.clear();
        finish();
    }

    /** The result a missing "result_code" extra stands for: a failure. */
    public static final int DEFAULT_RESULT_CODE = 0;
    /**
     * Request code for the installer launch, checked in onActivityResult.
     */
    private static final int REQUEST_INSTALL_APK = 4101;
    /**
     * URIs granted read access in this instance, or rebuilt in reportResult, which revokes and
     * clears them.
     */
    public final ArrayList grantedUris = new ArrayList();
    public boolean finished;
}
