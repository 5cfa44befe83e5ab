/*
 * Binds the installer screen's header row: the app icon through Glide, the title, version text,
 * the first base APK entry, and the delete-after-install checkbox. bind reads install metadata and
 * an optional installed-package record from the item. unbind clears the icon request so a recycled
 * view does not show a stale image.
 */
package app.installer.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.jalnorix.AppPreferences;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import filetree.ConfigKind;
import filetree.FileEntry;
import filetree.TreeCollector;
import filetree.TreeNode;

import app.metadata.InstallMetadata;

import permissions.PermissionGroup;

import ru.jalvatra.tapk.R;

public final class AppHeaderViewHolder extends BaseChipViewHolder {
    public final InstallerAdapter adapter;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView versionView;
    public final TextView baseApkView;
    public final CheckBox deleteCheckBox;

    public AppHeaderViewHolder(InstallerAdapter adapter, View root) {
        super(root);
        this.adapter = adapter;
        iconView = root.findViewById(R.id.iv_installerx_header_app_icon);
        titleView = root.findViewById(R.id.tv_installerx_header_app_title);
        versionView = root.findViewById(R.id.tv_installerx_header_app_version);
        baseApkView = root.findViewById(R.id.tv_installerx_header_base_apk);
        deleteCheckBox = root.findViewById(R.id.cb_installerx_delete_after_install);
        // The listener is attached with mode 0 here and replaced at the end of each bind with one
        // using mode 1.
        deleteCheckBox.setOnCheckedChangeListener(new CheckChangeListener(this, 0));
        root.requestFocus();
    }

    @Override
    public final void bind(Object item) {
        TreeCollector header = (TreeCollector) item;
        Context ctx = adapter.context;
        InstallMetadata settings = header.settings;
        PermissionGroup store = header.store;

        // Without metadata the method returns before any view is touched.
        if (settings == null) return;
        // Clears any earlier request on this view so a slower previous load cannot land after the
        // new one.
        Glide.with(iconView).clear(iconView);

        Uri iconUri = settings.iconUri;
        Glide.with(iconView)
                .as(Drawable.class)
                .load(iconUri != null ? iconUri : R.drawable.ic_launcher_playstore)
                .error(R.drawable.ic_launcher_playstore)
                .into(iconView);

        // Falls back to the package name when there is no label.
        String title = settings.label != null ? settings.label : settings.packageName;
        titleView.setText(title);

        // When an installed-package record is present, the line reads old version, an arrow, then
        // new version, each formatted from a version name and code.
        if (store != null) {
            versionView.setVisibility(View.VISIBLE);
            String oldVer = PermissionGroup.formatVersion(store.packageInfo.versionName, PermissionGroup.getVersionCode(store.packageInfo));
            String newVer = PermissionGroup.formatVersion(store.metadata.versionName, store.metadata.versionCode);
            versionView.setText(oldVer + " → " + newVer);
        } else {
            // Otherwise the line is shown only when a version name exists, as the name followed by
            // the code in parentheses, for example 1.2 (12).
            versionView.setVisibility(settings.versionName != null ? View.VISIBLE : View.GONE);
            versionView.setText(settings.versionName + " (" + settings.versionCode + ")");
        }

        FileEntry baseApk = null;
        // Takes the first child of the first BASE_APK node that has children. BASE_APK nodes with
        // no children are skipped.
        for (Object o : header.nodes) {
            TreeNode n = (TreeNode) o;
            if (n.getRoot() == ConfigKind.BASE_APK && !n.getChildren().isEmpty()) {
                baseApk = (FileEntry) n.getChildren().get(0);
                break;
            }
        }
        if (baseApk == null) {
            baseApkView.setText(null);
            baseApkView.setVisibility(View.GONE);
        } else {
            // Without a description the plain label is shown. With one, the description is filled
            // into the sized label.
            if (baseApk.description() == null) {
                baseApkView.setText(R.string.installerx_header_base_apk);
            } else {
                baseApkView.setText(ctx.getString(R.string.installerx_header_base_apk_with_size,
                        baseApk.description()));
            }
            baseApkView.setVisibility(View.VISIBLE);
        }

        boolean deleteAfterInstall = AppPreferences.getInstance(ctx).preferences.getBoolean("delete_after_install", false);
        if (!adapter.deleteEnabled) {
            // The listener is detached before the box is unchecked, so resetting the box does not
            // fire it.
            deleteCheckBox.setOnCheckedChangeListener(null);
            deleteCheckBox.setChecked(false);
            deleteCheckBox.setVisibility(View.GONE);
        } else {
            deleteCheckBox.setVisibility(View.VISIBLE);
            deleteCheckBox.setChecked(deleteAfterInstall);
        }
        // The listener is reattached in both branches, replacing the constructor's mode 0 listener
        // with mode 1.
        deleteCheckBox.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
    }

    @Override
    public final void unbind() {
        // Stops any pending icon load for this view before it is reused.
        Glide.with(iconView).clear(iconView);
    }
}
