/*
 * Handles the result broadcast from the installer activity. It reports the outcome to the matching
 * SaiPiInstaller session on that installer's executor, then deletes the staged APK directory.
 */
package ru.jalvatra.tapk.installer2.impl.microg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.installer.SaiPiInstaller;

import com.bumptech.glide.e_2;

import streams.StreamUtils;

import java.io.File;

public class MicroGInstallResultReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String installSessionId = intent.getStringExtra("session_id");
        String packageName = intent.getStringExtra("package_name");
        // A missing result code reads as 0, the same value DEFAULT_RESULT_CODE names as a failure.
        int resultCode = intent.getIntExtra("result_code", 0);
        String error = intent.getStringExtra("error");

        if (installSessionId != null) {
            SaiPiInstaller installSession = SaiPiInstaller.getInstance(context);
            // Reporting runs on the installer's executor rather than on the receiver's main
            // thread, and it is skipped when the broadcast carries no session id.
            installSession.executor.execute(() -> SaiPiInstaller.reportResult(installSession, installSessionId, packageName, resultCode, error));
        }

        String stagedDirectory = intent.getStringExtra("staged_directory");
        if (stagedDirectory != null) {
            File directory = new File(stagedDirectory);
            // The directory is deleted only when e_2.isMicroGStagingDir accepts it.
            if (e_2.isMicroGStagingDir(context, directory)) StreamUtils.deleteRecursively(directory);
        }
    }
}
