package app.installer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.jalnorix.AndroidUtils;

import java.io.File;
import java.util.UUID;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.installer2.impl.microg.MicroGInstallerActivity;

import app.util.StagedInstall;
import com.bumptech.glide.e_2;
import streams.StreamUtils;
import util.StorageModeResolver;
import app.source.ApkSource;
import installstate.InstallLogEntry;
import installstate.InstallRequest;
import installer.ErrorMessages;

    /**
     * Mode 0 checks microG and stages the APKs. Mode 1 launches the microG installer. Any other
     * mode cleans up the staged files and starts the next queued job.
     */
    public final class MicroGInstallTask implements Runnable {
        public final int mode;
        public final SaiPiInstaller installer;
        public final InstallSession job;

        public MicroGInstallTask(SaiPiInstaller installer, InstallSession job, int mode) {
            this.mode = mode;
            this.installer = installer;
            this.job = job;
        }

        @Override
        public final void run() {

            switch (mode) {
                case 0: {
                    final Context context = installer.context;
                    try {
                        final InstallRequest request = job.request;
                        final String installPath = job.installPath;
                        final String sessionId = job.sessionId;
                        final ApkSource bundle = request.source;
                        try {
                            int status = ApkMetadataHelper.getMicroGStatus(AndroidUtils.localized(context));
                            // Every non-available status fails the job. An ordinal other than 1, 2
                            // or 3 gets the generic microG failure message.
                            if (status != 1) {
                                int i = StorageModeResolver.ordinalOf(status);
                                String str = i != 1 ? i != 2 ? i != 3 ? AndroidUtils.localized(context).getString(R.string.installer_error_microg_failed) : AndroidUtils.localized(context).getString(R.string.installer_error_microg_unavailable) : AndroidUtils.localized(context).getString(R.string.installer_error_microg_too_old) : AndroidUtils.localized(context).getString(R.string.installer_error_microg_not_installed);
                                String str2;
                                if (status == 1) {
                                    str2 = "AVAILABLE";
                                } else if (status == 2) {
                                    str2 = "NOT_INSTALLED";
                                } else if (status == 3) {
                                    str2 = "TOO_OLD";
                                } else if (status == 4) {
                                    str2 = "API_UNAVAILABLE";
                                } else {
                                    throw new NullPointerException();
                                }
                                installer.failSession(job, str, str2);
                            } else {
                                final InstallLogEntry log = new InstallLogEntry();
                                log.sessionId = sessionId;
                                log.status = 3;
                                log.updatedAt = System.currentTimeMillis();
                                log.installPath = installPath;
                                log.progressText = AndroidUtils.localized(context).getString(R.string.installer_state_preparing_parts);
                                log.updatedAt = System.currentTimeMillis();
                                installer.publishState(sessionId, log);
                                // Staging stores the result in job.meta. Mode 1 and cleanup both
                                // depend on meta being set before the mode-1 task is posted.
                                final StagedInstall stageApks = e_2.stageApksForMicroG(AndroidUtils.localized(context), UUID.randomUUID().toString(), bundle, new UiActionHandler(installer, 0, job));
                                job.packageName = (job.meta = stageApks).packageName;
                                final InstallLogEntry log2 = new InstallLogEntry();
                                log2.sessionId = sessionId;
                                log2.status = 3;
                                log2.updatedAt = System.currentTimeMillis();
                                log2.packageName = job.packageName;
                                log2.installPath = installPath;
                                log2.progressText = AndroidUtils.localized(context).getString(R.string.installer_state_waiting_microg);
                                log2.updatedAt = System.currentTimeMillis();
                                installer.publishState(sessionId, log2);
                                // Launching is posted to mainHandler instead of being run inline.
                                installer.mainHandler.post(new MicroGInstallTask(installer, job, 1));
                            }
                        } catch (Throwable e) {
                            try {
                                // The source is closed on both success and failure. A close error
                                // is attached to the original exception as suppressed.
                                bundle.close();
                            } catch (Throwable suppressed) {
                                e.addSuppressed(suppressed);
                            }
                            throw e;
                        }
                        bundle.close();
                    } catch (Exception ex2) {
                        Log.w("MicroGSaiPi", "Unable to prepare APKs for microG", ex2);
                        final String s3 = ErrorMessages.resolve(AndroidUtils.localized(context), ex2.getLocalizedMessage());
                        String s = s3;
                        // A mapped message wins. Otherwise IllegalArgumentException is reported as
                        // bad APKs and everything else as a generic microG failure.
                        if (s == null) {
                            if (!(ex2 instanceof IllegalArgumentException)) {
                                s = AndroidUtils.localized(context).getString(R.string.installer_error_microg_failed);
                            } else {
                                s = AndroidUtils.localized(context).getString(R.string.installer_error_bad_apks);
                            }
                        }
                        installer.failSession(job, s, AndroidUtils.describe(ex2));
                    }
                    return;
                }
                case 1:
                    launchMicroGInstaller();
                    return;
                default:
                    final StagedInstall meta = job.meta;
                    if (meta != null) {
                        final Context context2 = AndroidUtils.localized(installer.context);
                        final File file = job.meta.stagedDir;
                        // Deletion depends on e_2.isMicroGStagingDir. The queue advances whether or not the
                        // directory is deleted.
                        if (e_2.isMicroGStagingDir(context2, file)) {
                            StreamUtils.deleteRecursively(file);
                        }
                    }
                    synchronized (installer.lock) {
                        // Clears current only if it still points at this job, so a newer job is
                        // not dropped.
                        if (installer.current == job) {
                            installer.current = null;
                        }
                    }
                    installer.startNext();
                    break;
            }
        }

        private final void launchMicroGInstaller() {
            synchronized (installer.lock) {
                // A task posted for a job that has since finished or been replaced does nothing.
                if (installer.current != job || job.finished) {
                    return;
                }
            }
            final StagedInstall meta = job.meta;
            if (meta == null) {
                installer.failSession(job, AndroidUtils.localized(installer.context).getString(R.string.installer_error_microg_failed), "Missing staged package");
                return;
            }
            try {
                final Context context = AndroidUtils.localized(installer.context);
                final String sessionId = job.sessionId;
                final String packageName = meta.packageName;
                final File stagedDirectory = meta.stagedDir;
                // FLAG_ACTIVITY_NEW_TASK is required because this context is not an Activity.
                context.startActivity(new Intent(context, MicroGInstallerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("session_id", sessionId).putExtra("package_name", packageName).putExtra("staged_directory", stagedDirectory.getAbsolutePath()));
            } catch (Exception ex) {
                Log.w("MicroGSaiPi", "Unable to start microG installer activity", ex);
                installer.failSession(job, AndroidUtils.localized(installer.context).getString(R.string.installer_error_microg_unavailable), AndroidUtils.describe(ex));
            }
        }
    }
