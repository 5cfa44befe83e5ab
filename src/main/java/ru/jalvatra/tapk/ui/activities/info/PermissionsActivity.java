/*
 * Lists the permissions requested by the package named in the "extra_package_name" extra. onCreate
 * does all the work in one pass. It reads PackageInfo with GET_PERMISSIONS and works out each
 * permission's grant state, using isSpecialGranted for the app-op permissions, checkPermission
 * from M on, and the requested flags before that. It then looks up label, description and
 * protection level and splits items into android.permission ones and the rest. Each group is
 * sorted with SortComparator(1) and flattened into permissionRows under a heading string, a blank
 * leading Object is inserted at position 0, and the adapter already attached to the RecyclerView
 * is notified.
 */
package ru.jalvatra.tapk.ui.activities.info;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ReportActivity;
import app.listeners.SortComparator;
import app.listeners.SwitchClickListener;

import app.info.InfoAdapter;
import app.info.PermissionsClickListener;
import app.info.PermissionItem;

import java.util.ArrayList;
import java.util.Collections;

import ru.jalvatra.tapk.R;

public class PermissionsActivity extends ReportActivity {

    /**
     * Mixed-type row list: heading Strings, PermissionItem rows and a plain Object at index 0. It
     * is cleared and refilled in onCreate.
     */
    public final ArrayList permissionRows = new ArrayList();
    public RecyclerView recyclerView;
    public PopupWindow popupWindow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permissions);

        recyclerView = findViewById(R.id.recyclerView);
        // A layout without this view closes the screen with a toast before any listeners are set.
        if (recyclerView == null) {
            Toast.makeText(this, R.string.app_info_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        findViewById(R.id.back).setOnClickListener(new PermissionsClickListener(this, NONE));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new InfoAdapter(this));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        recyclerView.setClipToPadding(false);

        ImageButton helpBtn = findViewById(R.id.ic_help);
        // The help button gets a SwitchClickListener with code 6 and a reference to the button
        // itself.
        helpBtn.setOnClickListener(new SwitchClickListener(this, 6, helpBtn));

        ImageButton copyButton = findViewById(R.id.ic_copy);
        ImageButton saveButton = findViewById(R.id.ic_save);
        copyButton.setOnClickListener(new PermissionsClickListener(this, 1));
        saveButton.setOnClickListener(new PermissionsClickListener(this, 2));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_info_permissions));
        }

        Intent intent = getIntent();
        String setpackageName = null;

        if (intent != null) {
            setpackageName = intent.getStringExtra("extra_package_name");
        }

        // A name that is only whitespace is rejected the same as a missing one.
        if (setpackageName == null || setpackageName.trim().isEmpty()) {
            Toast.makeText(this, R.string.app_info_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        permissionRows.clear();

        PackageManager pm = getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(setpackageName, PackageManager.GET_PERMISSIONS);

            ArrayList systemPermissions = new ArrayList();
            ArrayList customPermissions = new ArrayList();

            // requestedPermissions is null for a package that requests nothing. That case skips
            // the loop and ends in the not-found placeholder below.
            if (packageInfo.requestedPermissions != null) {
                for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                    String permission = packageInfo.requestedPermissions[i];
                    if (permission == null) {
                        continue;
                    }

                    boolean granted;


                    // Storage management, exact alarms and package installs are checked through
                    // isSpecialGranted. Each one is only on API levels where its Manifest constant
                    // exists. On older levels these names fall through to the generic checks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            && Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                        granted = isSpecialGranted(this, pm, permission, packageInfo);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && Manifest.permission.SCHEDULE_EXACT_ALARM.equals(permission)) {
                        granted = isSpecialGranted(this, pm, permission, packageInfo);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
                        granted = isSpecialGranted(this, pm, permission, packageInfo);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The grant state of the listed package, not of this app.
                        granted = pm.checkPermission(permission, setpackageName) == PackageManager.PERMISSION_GRANTED;
                    } else {
                        // Before M, grant state comes from requestedPermissionsFlags. That array
                        // runs parallel to requestedPermissions at index i, and the length check
                        // guards against a shorter array.
                        granted = packageInfo.requestedPermissionsFlags != null
                                && i < packageInfo.requestedPermissionsFlags.length
                                && (packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                    }

                    boolean systemPermission = permission.startsWith("android.permission");

                    // Для системных уменьшаем исходное значение, чтобы имя обрезалось до
                    //   android.permission.xyz.abc -> "xyz.abc"
                    String name = systemPermission
                            ? permission.replaceFirst("^android\\.permission\\.", "")
                            : permission;

                    // These defaults survive when getPermissionInfo throws, for example for a
                    // permission no installed package defines. Such an item keeps its raw name as
                    // label and an empty protection type, not "unknown".
                    String label = name;
                    String description = "";
                    String protectionType = "";

                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);

                        CharSequence labelSequence = permissionInfo.loadLabel(pm);
                        // An empty loaded label keeps the derived name as the label.
                        if (labelSequence.length() > 0) {
                            label = labelSequence.toString();
                        }

                        CharSequence descSequence = permissionInfo.loadDescription(pm);
                        if (descSequence != null) {
                            description = descSequence.toString();
                        }

                        int protection;

                        // From P on, getProtection returns the base protection level. Earlier
                        // levels mask protectionLevel with PROTECTION_MASK_BASE to drop the flag
                        // bits. Any base level other than dangerous, normal or signature is shown
                        // as "unknown".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            protection = permissionInfo.getProtection();
                        } else {
                            protection = permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
                        }

                        switch (protection) {
                            case PermissionInfo.PROTECTION_DANGEROUS:
                                protectionType = "dangerous";
                                break;
                            case PermissionInfo.PROTECTION_NORMAL:
                                protectionType = "normal";
                                break;
                            case PermissionInfo.PROTECTION_SIGNATURE:
                                protectionType = "signature";
                                break;
                            default:
                                protectionType = "unknown";
                                break;
                        }

                    } catch (PackageManager.NameNotFoundException ignored) {
                    }

                    PermissionItem item = new PermissionItem(name, label, granted, description, protectionType);

                    // Repeats the systemPermission test, so prefix-stripped names go into the
                    // system group and full names into the custom group.
                    if (permission.startsWith("android.permission")) {
                        systemPermissions.add(item);
                    } else {
                        customPermissions.add(item);
                    }
                }
            }

            // The two groups are sorted separately so each heading stays directly above its own
            // items.
            SortComparator comparator = new SortComparator(1);
            Collections.sort(systemPermissions, comparator);
            Collections.sort(customPermissions, comparator);

            if (!systemPermissions.isEmpty()) {
                permissionRows.add(getString(R.string.app_info_system_permissions));
                permissionRows.addAll(systemPermissions);
            }

            if (!customPermissions.isEmpty()) {
                permissionRows.add(getString(R.string.app_info_custom_permissions));
                permissionRows.addAll(customPermissions);
            }

            // When there is nothing to show, a system heading and one not-found item are added so
            // the list is never blank.
            if (permissionRows.isEmpty()) {
                permissionRows.add(getString(R.string.app_info_system_permissions));
                permissionRows.add(new PermissionItem(
                        getString(R.string.app_info_not_found),
                        getString(R.string.app_info_not_found),
                        false,
                        "",
                        ""
                ));
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The package is not installed or not visible, so the screen closes without showing
            // rows.
            Toast.makeText(this, R.string.app_info_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Пустой элемент-заполнитель в начале списка.
        permissionRows.add(0, new Object());

        // The adapter was attached before the rows were filled, so it must be told the data
        // changed.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen like the back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Action code given to the back button's PermissionsClickListener.
     */
    public static final int NONE = 0;

    // Grant state of an app-op backed permission for the listed package, not for this app.
    private static boolean isSpecialGranted(Context context, PackageManager pm, String permission, PackageInfo info) {
        // The plain permission grant is the answer whenever the app-op state cannot be read or is
        // left at its default.
        boolean held = pm.checkPermission(permission, info.packageName) == PackageManager.PERMISSION_GRANTED;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        String op = AppOpsManager.permissionToOp(permission);
        if (appOps == null || op == null || info.applicationInfo == null) {
            return held;
        }
        int uid = info.applicationInfo.uid;
        // From Q on, unsafeCheckOpNoThrow takes the place of the deprecated checkOpNoThrow. Both
        // take the package's own uid and name.
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? appOps.unsafeCheckOpNoThrow(op, uid, info.packageName)
                : appOps.checkOpNoThrow(op, uid, info.packageName);
        // MODE_DEFAULT defers to the permission grant. Any mode other than MODE_ALLOWED, such as
        // ignored or errored, counts as not granted.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return held;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
