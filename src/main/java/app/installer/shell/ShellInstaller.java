/*
 * Runs package installs through shell pm commands on a runner that each subclass supplies.
 * createSession registers a request under its package name, and commitSession publishes a waiting
 * state and queues install on a four-thread pool. install holds a global one-permit semaphore
 * while it creates a session, writes each APK part, commits, then waits up to 30 seconds for the
 * package-added broadcast. Progress and results are published per package as InstallLogEntry
 * states, and any failure becomes a localized error entry through reportError. The running flag,
 * install id and latch are shared fields that each install sets and resets.
 */
package app.installer.shell;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.jalnorix.AndroidUtils;
import app.jalnorix.AppPreferences;
import app.installer.ui.ActionReceiver;
import app.wireless.CommandRunner;
import app.wireless.ShellCommand;
import app.wireless.ShellCommandResult;

import adb.security.WirelessAdbFeature;

import prefs.SharedPrefsProvider;

import installstate.InstallLogEntry;
import installstate.InstallRequest;

import app.source.ApkSource;

import installer.ErrorMessages;
import installer.InstallerBase;

import util.StorageModeResolver;

import errors.ExceptionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import ru.jalvatra.tapk.R;

/**
 * Base for installers that drive the Package Installer through shell {@code pm} commands.
 */
public abstract class ShellInstaller extends InstallerBase {
    /**
     * True only between the start of an install's inner try and its finally block.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Package of the install in progress, or null between installs.
     */
    public volatile String installId;
    public volatile String installerPackage;
    public volatile String installPath;
    /**
     * Replaced with a fresh one-count latch at the start of each install. install then waits on it
     * for up to 30 seconds after the commit.
     */
    public volatile CountDownLatch readyLatch;

    /**
     * Registers a PACKAGE_ADDED receiver filtered on the package data scheme, delivered on its own
     * HandlerThread rather than the main thread. The thread must be started before getLooper is
     * called, because the handler needs a live looper.
     */
    public ShellInstaller(Context context) {
        super(context);
        HandlerThread ht = new HandlerThread("ShellSaiPi Worker");
        ActionReceiver receiver = new ActionReceiver(1, this);
        ht.start();
        Handler handler = new Handler(ht.getLooper());
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addDataScheme("package");
        AndroidUtils.localized(this.context).registerReceiver(receiver, filter, null, handler);
    }

    /**
     * Enabled for any stored install source except 0. ShizukuInstaller overrides this to return
     * true.
     */
    public boolean isEnabled() {
        return AppPreferences.getInstance(AndroidUtils.localized(context))
                .getInstallSource() != 0;
    }

    /**
     * Removes the pending request, publishes a status-2 entry with the request's source path, then
     * queues follow-up work on the pool. install also calls this directly once the commit has
     * succeeded.
     */
    @Override
    public final void onPackageAdded(String packageName) {
        InstallRequest installRequest = pendingRequests.remove(packageName);
        InstallLogEntry installLog = new InstallLogEntry();
        installLog.packageName = packageName;
        installLog.status = 2;
        installLog.updatedAt = System.currentTimeMillis();
        installLog.installPath = installRequest.source.getPath();
        installLog.updatedAt = System.currentTimeMillis();
        publishState(packageName, installLog);
        executor.submit(new androidx.emoji2.text.n_2(this, packageName, installRequest, 4));
    }

    /** Shell installs are known by their package, the name that PACKAGE_ADDED gives. */
    @Override
    public final String createSession(InstallRequest request) {
        // The package name doubles as the session key, so a second request for the same package
        // replaces the first in the pending map.
        pendingRequests.put(request.packageName, request);
        return request.packageName;
    }

    @Override
    public final void commitSession(String packageName) {
        // Throws for a package that createSession never registered or whose request has already
        // been removed.
        InstallRequest request = pendingRequests.get(packageName);
        if (request == null) throw new IllegalArgumentException("Unknown sessionId");
        InstallLogEntry waiting = new InstallLogEntry();
        waiting.packageName = packageName;
        waiting.status = 2;
        waiting.installPath = request.source.getPath();
        waiting.updatedAt = System.currentTimeMillis();
        publishState(packageName, waiting);
        // The work runs on the pool, so the caller returns as soon as the waiting state is
        // published.
        executor.submit(() -> install(packageName, request));
    }

    /**
     * One install at a time: pm install-create, install-write for each part, install-commit, then
     * the wait for PACKAGE_ADDED. A session left open by a failure is abandoned.
     */
    public final void install(String packageName, InstallRequest request) {
        ApkSource source = request.source;
        try {
            // Acquired before the inner try, so the finally releases only a permit that was
            // actually taken. Because the semaphore is static, installs are serialized across
            // every shell backend.
            INSTALL_LOCK.acquire();
            ApkWriter writer = null;
            try {
                // Fails early with the backend's unavailable message, which reportError shows
                // without device details.
                if (!createRunner().isAvailable()) throw new InfoSection(getUnavailableMessage());
                installId = packageName;
                readyLatch = new CountDownLatch(1);
                running.set(true);
                // From here writer is non-null, so any failure before the commit succeeds makes
                // the finally abandon the session.
                writer = openSession();
                int count = source.getCount();
                for (int i = 0; i < count; i++) {
                    InstallLogEntry working = new InstallLogEntry();
                    working.packageName = packageName;
                    working.status = 3;
                    // Example: with three parts, the second pass reports part 2 of 3 together with
                    // that part's name and short size.
                    working.progressText = AndroidUtils.localized(context).getString(R.string.installer_state_writing_apk_part, i + 1, count,
                            source.getName(i), android.text.format.Formatter.formatShortFileSize(context, source.getSize(i)));
                    working.updatedAt = System.currentTimeMillis();
                    publishState(packageName, working);
                    // writeApk closes each part's stream itself.
                    writer.writeApk(i, source.getSize(i), source.openInputStream(i));
                }
                // The commit reuses the runner that created the session, so the same shell handles
                // every step.
                ShellCommandResult result = writer.installer.run(new ShellCommand("pm", "install-commit", String.valueOf(writer.sessionId)));
                if (!result.isSuccess()) throw new ShellCommandException(Collections.singletonList(result));
                // Cleared so the finally does not abandon a session that is already committed.
                writer = null;
                // pm has installed it; the broadcast only confirms, so a late one does not fail it.
                readyLatch.await(30, java.util.concurrent.TimeUnit.SECONDS);
                // The result of await is ignored, so the completion entry is published whether the
                // latch opened or timed out.
                onPackageAdded(packageName);
            } finally {
                // State is reset before the permit is released, and the source is closed on both
                // success and failure.
                running.set(false);
                installId = null;
                if (writer != null) writer.installer.run(new ShellCommand("pm", "install-abandon", String.valueOf(writer.sessionId)));
                INSTALL_LOCK.release();
                source.close();
            }
        } catch (Exception e) {
            // On any failure, including interruption while waiting for the lock, the pending
            // request is dropped before the error entry is published.
            pendingRequests.remove(packageName);
            reportError(packageName, source.getPath(), source, e);
        }
    }

    public abstract String getBackendName();

    public abstract CommandRunner createRunner();

    public abstract String getTag();

    public abstract String getUnavailableMessage();

    // ── pm install-create ────────────────────────────────────────────────────

    public final ApkWriter openSession() {
        Context ctx = AndroidUtils.localized(context);
        // The install location preference as text. Only the first built candidate uses it.
        String definedloc = "" + AppPreferences.getInstance(ctx).getInstallLocation();
        ArrayList<ShellCommand> commands = new ArrayList<>();
        String custom = SharedPrefsProvider.get(ctx).prefs
                .getString("dbg_custom_install_create", "null");
        // Both the default and a stored literal "null", in any letter case, mean that no custom
        // command is set.
        if (custom != null && "null".equalsIgnoreCase(custom))
            custom = null;
        if (custom != null) {
            String[] split = custom.split(" ");
            ArrayList<String> currents = new ArrayList<>(Arrays.asList(split));
            String executable = currents.remove(0);
            commands.add(new ShellCommand(executable, currents.toArray(new String[0])));
        } else {
            // The first attempt includes --install-location. The second leaves it out and is tried
            // when the first fails or prints no id.
            commands.add(buildInstallCommand(definedloc, true));
            commands.add(buildInstallCommand(definedloc, false));
        }
        // The returned writer keeps this runner for its writes, the commit and the abandon.
        CommandRunner runner = createRunner();
        List<ShellCommandResult> results = new ArrayList<>();
        for (ShellCommand command : commands) {
            ShellCommandResult result = runner.run(command);
            results.add(result);
            if (result.isSuccess()) {
                Integer sessionId = parseSessionId(result.output);
                if (sessionId != null) {
                    return new ApkWriter(runner, sessionId);
                }
            }
        }
        throw new ShellCommandException(results);
    }

    /**
     * Builds pm install-create --user current -r, then --install-location only when current is
     * true, then any subclass extras, then -i with the installer package mapped from the install
     * source preference. Example: with location 0 and no extras, current true gives pm
     * install-create --user current -r --install-location 0 -i followed by the mapped package.
     * With current false the location pair is dropped.
     */
    public final ShellCommand buildInstallCommand(String definedlocs, boolean current) {
        Context ctx = AndroidUtils.localized(context);
        List<String> extraValues = getExtraCommands();

        // Source values not listed below, 0 included, fall back to the default entry.
        String installerPackage = switch (AppPreferences.getInstance(ctx).getInstallSource()) {
            case 1 -> "com.android.vending";
            case 2 -> "com.aurora.store";
            case 3 -> "org.fdroid.fdroid";
            case 4 -> "com.amazon.venezia";
            case 5 -> "com.sec.android.app.samsungapps";
            case 6 -> "com.huawei.appmarket";
            case 7 -> "com.xiaomi.mipicks";
            case 8 -> "com.xiaomi.market";
            default -> "ru.jalvatra.tapk";
        };

        String[] baseArgs = new String[] { "install-create", "--user", "current", "-r" };
        ArrayList<String> values = new ArrayList<>();
        values.add("pm");
        values.addAll(Arrays.asList(baseArgs));
        if (current) {
            values.add("--install-location");
            values.add(definedlocs);
        }

        for (String extraValue : extraValues) {
            values.add(extraValue);
        }

        values.add("-i");
        values.add(installerPackage);

        return new ShellCommand(values);
    }

    /**
     * Hook for subclasses to add install-create flags. They are inserted before -i.
     */
    public List getExtraCommands() {
        return Collections.emptyList();
    }

    // Returns the first number in the install-create output, or null.
    private static Integer parseSessionId(String output) {
        if (output == null)
            return null;
        Matcher matcher = ApkWriter.SESSION_PATTERN.matcher(output);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    /**
     * Builds a one-line device summary for error messages: brand and model, whether the vendor UI
     * version property is set, the Android release, the ApkSource class name, and this app's
     * version. The version shows as ??? when its lookup fails.
     */
    public final String describeDevice(ApkSource apkSource) {
        PackageInfo info;
        Context ctx = AndroidUtils.localized(context);
        String ver = "???";
        try {
            info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(getTag(), "Unable to get TAPK version", e);
        }
        String miui = TextUtils.isEmpty(AndroidUtils.getSystemProperty("ro.miui.ui.version.name"))
                ? "Not MIUI"
                : "MIUI";
        return ctx.getString(R.string.installer_device) + ": " + Build.BRAND + " " + Build.MODEL + " | " + miui
                + " | Android " + Build.VERSION.RELEASE + " | Using " + apkSource.getClass().getSimpleName()
                + " ApkSource implementation | " + "TAPK " + ver;
    }

    /**
     * Turns a failure into a status-5 log entry. For a ShellCommandException, the last result's
     * output and error output are searched for known failure patterns, and the first match picks a
     * localized message. Otherwise the trimmed output is used, or a generic unknown text when that
     * is empty. InfoSection shows only its own message, while other exceptions show their message,
     * or the class name when it is blank, with the full stack trace as details.
     */
    public final void reportError(String packageName, String source, ApkSource apkSource, Exception ex) {
        Context ctx = AndroidUtils.localized(context);
        String error = ex.getLocalizedMessage();
        String message;
        String stack;
        if (ex instanceof ShellCommandException) {
            ShellCommandException shellCommandException = (ShellCommandException) ex;
            ShellCommandResult result = shellCommandException.result;
            String output = result.output + "\n" + result.errorOutput;
            // Use the message of the first known failure found in the output, else the raw output.
            String failure = null;
            for (int kind : StorageModeResolver.getOptions(ExceptionFactory.COUNT)) {
                if (output.contains(ExceptionFactory.getPattern(kind))) {
                    failure = ctx.getString(ExceptionFactory.getMessageRes(kind));
                    break;
                }
            }
            if (failure == null) {
                failure = output.trim();
                if (failure.isEmpty()) {
                    failure = ctx.getString(R.string.installer_rootless_error2_unknown);
                }
            }
            message = ctx.getString(R.string.installer_error_shell, getBackendName(),
                    describeDevice(apkSource) + "\n\n" + failure);
            stack = StorageModeResolver.builder(message, "\n\n").append(shellCommandException.getMessage()).toString();
        } else if (ex instanceof InfoSection) {
            message = ctx.getString(R.string.installer_error_shell, getBackendName(), ex.getMessage());
            stack = message;
        } else {
            message = ctx.getString(R.string.installer_error_shell,
                    getBackendName(), describeDevice(apkSource) + "\n\n"
                            + ((error == null || error.trim().isEmpty()) ? ex.getClass().getSimpleName() : error));
            stack = ctx.getString(R.string.installer_error_shell,
                    getBackendName(), describeDevice(apkSource) + "\n\n" + AndroidUtils.getStackTraceString(ex));
        }
        InstallLogEntry installLog = new InstallLogEntry();
        installLog.packageName = packageName;
        installLog.status = 5;
        installLog.updatedAt = System.currentTimeMillis();
        installLog.installPath = source;
        // Marks entries that come from backends which also implement WirelessAdbFeature.
        installLog.wireless = (this instanceof WirelessAdbFeature);
        // A resolved message, when there is one, replaces the raw text. The details fall back to
        // the message when no stack text exists.
        String resolved = ErrorMessages.resolve(ctx, message);
        installLog.errorMessage = resolved == null
                ? message
                : resolved;
        installLog.errorDetails = stack == null ? installLog.errorMessage : stack;
        installLog.updatedAt = System.currentTimeMillis();
        publishState(packageName, installLog);
    }

    public void onReady() {
    }

    public void onResume() {
    }

    /**
     * One permit shared by every subclass, since the field is static.
     */
    public static final Semaphore INSTALL_LOCK = new Semaphore(1);
}
