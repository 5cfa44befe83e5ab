/*
 * Header view holder for the backup app-details list: shows icon, name, package and version, and
 * swaps the backup and install buttons on whether the app is installed. The constructor disables
 * backup when storage access is missing for the running API level, restores the expand state of
 * the info section from the "show_app_info" preference, and wires click listeners. It also
 * registers an ActionReceiver in mode 0 for "ACTION_SHOW_PROGRESS_BAR" on the adapter, replacing
 * any earlier one, so progress broadcasts reach the newest holder. bind calls loadPackageInfo only
 * while the section is expanded; that method fills type, size, SDK, dates, installer, ABIs and the
 * system flag from PackageManager.
 */
package app.installer.ui;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.listeners.SwitchClickListener;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import backup.AppDetailsItem;
import apps.AppInfo;
import app.jalnorix.AppPreferences;

import ru.jalvatra.tapk.R;

public final class AppDetailsViewHolder extends BackupAppDetailsViewHolder {
    /**
     * Supplies the context, settings, the shared receiver slot and helpers such as collectAbis and
     * STORE_NAMES.
     */
    public final BackupAppDetailsAdapter owner;
    public final ImageView appIconView;
    public final TextView titleView;
    public final TextView packageView;
    public final TextView versionView;
    public final Button backupButton;
    public final Button installButton;
    /**
     * Shown or hidden by the mode 0 ActionReceiver, never by bind.
     */
    public final LinearLayout progressContainer;
    public final ProgressBar progressBar;

    public AppDetailsViewHolder(BackupAppDetailsAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;
        appIconView = itemView.findViewById(R.id.iv_backup_app_details_header_app_icon);
        titleView = itemView.findViewById(R.id.tv_backup_app_details_header_app_title);
        packageView = itemView.findViewById(R.id.tv_backup_app_details_header_app_package);
        versionView = itemView.findViewById(R.id.tv_backup_app_details_header_app_version);
        // Title, package and version all share SwitchClickListener mode 1, as do the detail text
        // views set in loadPackageInfo.
        titleView.setOnClickListener(new SwitchClickListener(owner, 1, titleView));
        Context context = owner.context;
        packageView.setOnClickListener(new SwitchClickListener(owner, 1, packageView));
        versionView.setOnClickListener(new SwitchClickListener(owner, 1, versionView));
        backupButton = itemView.findViewById(R.id.button_backup_app_details_backup);
        TextView errorMessage = itemView.findViewById(R.id.errorMessage);
        // On API 30 and up, backup needs all-files access. On 23 to 29 it needs the runtime
        // READ_EXTERNAL_STORAGE grant, and below 23 the install-time grant checked via
        // PackageManager. When access is missing, backup is disabled and errorMessage shown;
        // otherwise both keep their layout defaults.
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                backupButton.setEnabled(false);
                errorMessage.setVisibility(View.VISIBLE);
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                backupButton.setEnabled(false);
                errorMessage.setVisibility(View.VISIBLE);
            }
        } else {
            if (context.getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                backupButton.setEnabled(false);
                errorMessage.setVisibility(View.VISIBLE);
            }
        }
        Button shareButton = itemView.findViewById(R.id.button_backup_share_backup);
        progressContainer = itemView.findViewById(R.id.progressBar);
        progressBar = itemView.findViewById(R.id.determinateBar);
        View check_split_cashe_view = itemView.findViewById(R.id.check_split_cashe_view);

        LinearLayout appInfoHeader = itemView.findViewById(R.id.app_info_header);
        LinearLayout appInfoContent = itemView.findViewById(R.id.layout_app_info_content);
        ImageView appInfoArrow = itemView.findViewById(R.id.iv_app_info_arrow);
        MaterialButton btnPermissions = itemView.findViewById(R.id.btn_permissions);
        MaterialButton btnComponents = itemView.findViewById(R.id.btn_components);
        MaterialButton btnCertificate = itemView.findViewById(R.id.btn_certificate);
        MaterialButton btnIntents = itemView.findViewById(R.id.btn_intents);
        // Восстанавливаем сохранённое состояние из AppPreferences
        SharedPreferences appPreferences = AppPreferences.getInstance(context).preferences;
        // Defaults to true, so the section starts expanded until the user collapses it. An arrow
        // rotation of 180 marks expanded and 0 marks collapsed.
        boolean isExpanded = appPreferences.getBoolean("show_app_info", true);

        if (isExpanded) {
            appInfoContent.setVisibility(View.VISIBLE);
            appInfoArrow.setRotation(180f);
        } else {
            appInfoContent.setVisibility(View.GONE);
            appInfoArrow.setRotation(0f);
        }

        // The toggle listener gets the preferences so it can persist the new state under the same
        // key read here and in bind.
        appInfoHeader.setOnClickListener(new AppInfoToggleListener(this, appInfoContent, appInfoHeader, appInfoArrow, appPreferences, 0));

        // AppDetailsClickListener modes 0 to 3 serve the four detail buttons, and modes 4 and 5
        // serve backup and install below.
        btnPermissions.setOnClickListener(new AppDetailsClickListener(this, 0));

        btnComponents.setOnClickListener(new AppDetailsClickListener(this, 1));

        btnCertificate.setOnClickListener(new AppDetailsClickListener(this, 2));

        btnIntents.setOnClickListener(new AppDetailsClickListener(this, 3));
        // The split-cache view is hidden in this constructor whatever the showSplitCache setting
        // is.
        check_split_cashe_view.setVisibility(View.GONE);
        if (!(this.owner.data.settings.showSplitCache)) {
            check_split_cashe_view.setVisibility(View.GONE);
        }
        installButton = itemView.findViewById(R.id.button_backup_app_details_install);
        backupButton.setOnClickListener(new AppDetailsClickListener(this, 4));
        installButton.setOnClickListener(new AppDetailsClickListener(this, 5));
        IntentFilter intentFilter = new IntentFilter("ACTION_SHOW_PROGRESS_BAR");
        // The adapter holds one receiver at a time. The previous one is unregistered first so
        // older holders stop getting progress updates and registrations do not pile up.
        // IllegalArgumentException, thrown when it is no longer registered, is ignored.
        if (owner.receiver != null) {
            try {
                context.unregisterReceiver(owner.receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        owner.receiver = new ActionReceiver(0, this);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the progress bar.
        ContextCompat.registerReceiver(context, owner.receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void bind(Object item) {
        AppDetailsItem appDetailsItem = (AppDetailsItem) item;
        AppInfo appInfo = appDetailsItem.appInfo;
        boolean isInstalled = appDetailsItem.installed;
        ImageView imageView = appIconView;
        // Clearing first cancels any load still pending for a recycled view, so an old icon cannot
        // land after the new one. A null iconUri or a failed load both fall back to the launcher
        // drawable.
        Glide.with(imageView).clear(imageView);
        Glide.with(imageView)
                .as(Drawable.class)
                .load(appInfo.iconUri != null ?
                        appInfo.iconUri :
                        R.drawable.ic_launcher_playstore)
                .error(R.drawable.ic_launcher_playstore)
                .into(imageView);

        String packageName = appInfo.packageName;
        String appName = appInfo.name != null ? appInfo.name : packageName;
        titleView.setText(appName);
        // OR adds only the strike-through bit and AND with its complement removes only that bit,
        // leaving other paint flags as they were.
        if (!isInstalled)
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else
            titleView.setPaintFlags(titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        versionView.setVisibility(appInfo.versionName != null ? View.VISIBLE : View.GONE);
        // The text is set even when hidden. For versionName "1.2" and versionCode 12 it reads "1.2
        // (12)".
        versionView.setText(appInfo.versionName + " (" + appInfo.versionCode + ")");
        packageView.setText(packageName);
        backupButton.setVisibility(isInstalled ? View.VISIBLE : View.GONE);
        installButton.setVisibility(isInstalled ? View.GONE : View.VISIBLE);
        // Looked up again because the constructor kept these views only as locals.
        LinearLayout appInfoHeader = itemView.findViewById(R.id.app_info_header);
        LinearLayout appInfoContent = itemView.findViewById(R.id.layout_app_info_content);
        ImageView appInfoArrow = itemView.findViewById(R.id.iv_app_info_arrow);
        if (!isInstalled) {
            appInfoHeader.setVisibility(View.GONE);
            appInfoContent.setVisibility(View.GONE);
        } else {
            appInfoHeader.setVisibility(View.VISIBLE);
            Context context = owner.context;
            boolean isExpanded = AppPreferences.getInstance(context).preferences.getBoolean("show_app_info", true);
            appInfoContent.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            appInfoArrow.setRotation(isExpanded ? 180f : 0f);
            // Details are read from PackageManager only when the section is expanded. A collapsed
            // section keeps whatever values it last showed.
            if (isExpanded) loadPackageInfo(appDetailsItem);
        }
    }

    @Override
    public void unbind() {
        ImageView imageView = appIconView;
        Glide.with(imageView).clear(imageView);
    }

    /**
     * Fills the info section for an installed package. NameNotFoundException, for example when the
     * package was removed meanwhile, is printed and leaves every field as it was.
     */
    public void loadPackageInfo(AppDetailsItem item) {
        BackupAppDetailsAdapter adapter = owner;
        Context context = adapter.context;
        AppInfo appInfo = item.appInfo;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    appInfo.packageName,
                    PackageManager.GET_PERMISSIONS |
                            PackageManager.GET_SIGNING_CERTIFICATES);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;

            TextView tvAppType = itemView.findViewById(R.id.tv_app_type);
            TextView tvAppSize = itemView.findViewById(R.id.tv_app_size);
            TextView tvAppSdk = itemView.findViewById(R.id.tv_app_sdk);
            TextView tvAppInstallDate = itemView.findViewById(R.id.tv_app_install_date);
            TextView tvAppUpdateDate = itemView.findViewById(R.id.tv_app_update_date);
            TextView tvInstalledFrom = itemView.findViewById(R.id.tv_installed_from);
            TextView tvInstalledArch = itemView.findViewById(R.id.tv_installed_arch);
            TextView tvInstalledSystem = itemView.findViewById(R.id.tv_installed_system);
            // Listeners are set again on each load; each call replaces the previous listener on
            // the same view.
            tvAppSdk.setOnClickListener(new SwitchClickListener(adapter, 1, tvAppSdk));
            tvAppInstallDate.setOnClickListener(new SwitchClickListener(adapter, 1, tvAppInstallDate));
            tvAppUpdateDate.setOnClickListener(new SwitchClickListener(adapter, 1, tvAppUpdateDate));
            tvInstalledFrom.setOnClickListener(new SwitchClickListener(adapter, 1, tvInstalledFrom));
            tvInstalledArch.setOnClickListener(new SwitchClickListener(adapter, 1, tvInstalledArch));

            String[] splitSourceDirs = applicationInfo.splitSourceDirs;
            // The app counts as split only when splitSourceDirs is non-null and non-empty.
            boolean isApks = splitSourceDirs != null && splitSourceDirs.length > 0;
            tvAppType.setText(isApks ? "APKS (Split APK)" : "APK");

            // Size is the base APK plus every split. For example, a 20 MB base with two 3 MB
            // splits gives 26 MB. File.length returns 0 for a path that does not exist.
            long appSize = new java.io.File(applicationInfo.sourceDir).length();
            if (isApks)
                for (String dir : splitSourceDirs) appSize += new java.io.File(dir).length();
            tvAppSize.setText(android.text.format.Formatter.formatFileSize(context, appSize));

            // minSdkVersion is only read on API 24 and up. Earlier, or when it is 0, the unknown
            // string is shown instead.
            int minSdk = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                minSdk = applicationInfo.minSdkVersion;

            String sdkText =
                    context.getString(R.string.app_info_min) + ": " +
                            (minSdk > 0 ? minSdk : context.getString(R.string.app_info_unknown)) + "\n" +
                            context.getString(R.string.app_info_target) + ": " + applicationInfo.targetSdkVersion;
            tvAppSdk.setText(sdkText);

            // Install and update times are epoch milliseconds formatted as day.month.year in the
            // default locale.
            java.text.SimpleDateFormat dateFormat =
                    new java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.getDefault());
            tvAppInstallDate.setText(dateFormat.format(new java.util.Date(packageInfo.firstInstallTime)));
            tvAppUpdateDate.setText(dateFormat.format(new java.util.Date(packageInfo.lastUpdateTime)));

            String installer = pm.getInstallerPackageName(appInfo.packageName);
            String displayInstaller;
            // The installer label is chosen in order: the system installer string for that package
            // name, then a STORE_NAMES entry, then the raw installer package, and unknown when the
            // installer is null.
            if ("com.google.android.packageinstaller".equals(installer))
                displayInstaller = context.getString(R.string.installer_system);
            else if (installer != null && BackupAppDetailsAdapter.STORE_NAMES.containsKey(installer))
                displayInstaller = BackupAppDetailsAdapter.STORE_NAMES.get(installer);
            else if (installer != null)
                displayInstaller = installer;
            else
                displayInstaller = context.getString(R.string.app_info_unknown);
            tvInstalledFrom.setText(displayInstaller);

            String abiText = BackupAppDetailsAdapter.collectAbis(adapter, pm, appInfo.packageName);
            tvInstalledArch.setText(abiText);

            // Tests the FLAG_SYSTEM bit of the application flags.
            boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            tvInstalledSystem.setText(isSystem
                    ? context.getString(R.string.yes)
                    : context.getString(R.string.no));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
