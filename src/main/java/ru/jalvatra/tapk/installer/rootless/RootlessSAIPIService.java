/*
 * Receives PackageInstaller session callbacks as a started service and turns each one into an app
 * broadcast with a numeric status: 1 when the user must confirm, 0 on success and 2 on failure.
 * For confirmation it also opens a wrapper activity and hands it the system's confirm intent and
 * the session id. On failure it picks a localized message from the status code. The service stops
 * itself after every callback and asks not to be restarted.
 */
package ru.jalvatra.tapk.installer.rootless;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.ConfirmationIntentWrapperActivity;

public class RootlessSAIPIService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is refused, so callers reach this service only through onStartCommand.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int sessionId;
        String packageName;
        // -999 matches none of the cases below, so an intent without a status falls into the
        // failure branch and gets the generic message.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);

        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                Log.d(TAG, "Requesting user confirmation for installation");

                sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
                packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);

                // Status 1 tells listeners that the session is waiting on the user, and it is sent
                // before the confirm screen opens.
                Intent statusIntent = new Intent("ru.jalvatra.tapk.action.INSTALLATION_STATUS_NOTIFICATION")
                        .putExtra("ru.jalvatra.tapk.extra.INSTALLATION_STATUS", 1)
                        .putExtra("ru.jalvatra.tapk.extra.SESSION_ID", sessionId);
                if (packageName != null) statusIntent.putExtra("ru.jalvatra.tapk.extra.PACKAGE_NAME", packageName);
                sendBroadcast(statusIntent);

                // The system's confirmation intent is passed on unchanged, and the wrapper
                // activity gets it under "confirmation_intent" along with the session id.
                Intent confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own to
                // start an activity in.
                Intent startIntent = new Intent(this, ConfirmationIntentWrapperActivity.class)
                        .putExtra("confirmation_intent", confirmIntent)
                        .putExtra("ru.jalvatra.tapk.extra.SESSION_ID", sessionId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);

                break;
            }
            case PackageInstaller.STATUS_SUCCESS:
                Log.d(TAG, "Installation succeed");

                sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
                packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);

                // A success carries status 0 and, when the system supplied one, the installed
                // package name.
                Intent statusIntent = new Intent("ru.jalvatra.tapk.action.INSTALLATION_STATUS_NOTIFICATION")
                        .putExtra("ru.jalvatra.tapk.extra.INSTALLATION_STATUS", 0)
                        .putExtra("ru.jalvatra.tapk.extra.SESSION_ID", sessionId);
                if (packageName != null) statusIntent.putExtra("ru.jalvatra.tapk.extra.PACKAGE_NAME", packageName);
                sendBroadcast(statusIntent);

                break;
            default:
                Log.d(TAG, "Installation failed");
                String message;

                sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
                // On failure the package name comes from EXTRA_OTHER_PACKAGE_NAME, which the
                // blocked case uses to name the app that caused the block.
                packageName = intent.getStringExtra(PackageInstaller.EXTRA_OTHER_PACKAGE_NAME);

                switch (status) {
                    case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                        message = getString(R.string.installer_error_incompatible);
                        break;
                    case PackageInstaller.STATUS_FAILURE_ABORTED:
                        message = getString(R.string.installer_error_aborted);
                        break;
                    case PackageInstaller.STATUS_FAILURE_INVALID:
                        message = getString(R.string.installer_error_bad_apks);
                        break;
                    case PackageInstaller.STATUS_FAILURE_CONFLICT:
                        message = getString(R.string.installer_error_conflict);
                        break;
                    case PackageInstaller.STATUS_FAILURE_STORAGE:
                        message = getString(R.string.installer_error_storage);
                        break;
                    case PackageInstaller.STATUS_FAILURE_BLOCKED:
                        // This generic device label stays in place when there is no package name
                        // or its label cannot be read.
                        String appLabel = getString(R.string.installer_error_blocked_device);
                        if (packageName != null) {
                            // Resolve the label of the app that blocked the installation, if it is installed
                            String name = null;
                            try {
                                Context context = getApplicationContext();
                                PackageManager packageManager = context.getPackageManager();
                                // getApplicationInfo throws NameNotFoundException when the package
                                // is absent, and the catch below swallows that and any other
                                // error, which leaves name null.
                                name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
                            } catch (Exception e) {
                            }
                            if (name != null) appLabel = name;

                        }
                        message = getString(R.string.installer_error_blocked, appLabel);
                        break;
                    default:
                        message = getString(R.string.installer_error_generic);
                }

                // Status 2 carries the message under ERROR_DESCRIPTION, and unlike the other two
                // branches it attaches no package name.
                Intent failIntent = new Intent("ru.jalvatra.tapk.action.INSTALLATION_STATUS_NOTIFICATION")
                        .putExtra("ru.jalvatra.tapk.extra.INSTALLATION_STATUS", 2)
                        .putExtra("ru.jalvatra.tapk.extra.SESSION_ID", sessionId)
                        .putExtra("ru.jalvatra.tapk.extra.ERROR_DESCRIPTION", message);
                sendBroadcast(failIntent);
                break;
        }

        // Each callback is handled in full within this call, so the service stops right after it.
        stopSelf();

        // START_NOT_STICKY keeps the system from recreating the service with a null intent, which
        // would fail at getIntExtra above.
        return START_NOT_STICKY;
    }

    private static final String TAG = RootlessSAIPIService.class.getSimpleName();
}
