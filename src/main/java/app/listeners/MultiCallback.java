/*
 * Implements many callback interfaces in one class; each entry point casts target to the object
 * its caller works with. Only apply, newInstance and onChanged also branch on kind, and the other
 * callbacks ignore it. A creator must pair kind and target with the interface it registers the
 * object for, or a cast fails when the callback fires. The callbacks share no state apart from
 * these two final fields.
 */
package app.listeners;

import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.navigation.NavigationBarView;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback;
import io.appmetrica.analytics.impl.F2;
import io.appmetrica.analytics.impl.T5;
import io.appmetrica.analytics.impl.n2;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import androidx.appcompat.widget.PopupMenu;

import app.reflect.InstanceFactory;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;

import app.ui.dialogs.UpdateListHolder;
import app.ui.dialogs.UpdateDialog;
import app.ui.dialogs.DirectoryPickerDialog;
import app.ui.sheets.DismissibleDialog;
import app.installer.ui.BackupAppsAdapter;
import app.settings.BackupManageAppFragment;
import app.jalnorix.IntRect;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.core.graphics.Insets;
import files.FilesPickedListener;
import filetree.TreeCollector;
import v4.PairingAddressListener;


import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionTracker;
import ru.jalvatra.tapk.flexfilter.ui.ChipSelectionAppearance;
import ru.jalvatra.tapk.installer2.impl.wirelessadb.WirelessAdbPairingService;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;

/**
 * Shared callback; {@link #kind} selects which behaviour a callback performs on {@link #target}.
 */
public final class MultiCallback implements NavigationBarView.OnItemReselectedListener, PairingAddressListener, InputConnectionCompat.OnCommitContentListener, ChipGroup.OnCheckedStateChangeListener, Observer, ActivityResultCallback, FilesPickedListener, PopupMenu.OnMenuItemClickListener, FunctionWithThrowable, ActivationBarrierCallback, OnApplyWindowInsetsListener, InstanceFactory {
    /**
     * Tested only in apply (13 against any other), newInstance (16 against any other) and
     * onChanged (5, 8, any other).
     */
    public final int kind;
    public final Object target;

    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object input) {
        UpdateListHolder updateListHolder = (UpdateListHolder) target;
        ActivityResult result = (ActivityResult) input;
        ArrayList arrayList = updateListHolder.pendingPackages;
        // Returns early when no batch is pending or the cursor is already past the end, for
        // example after a cancelled batch has cleared the list.
        if (arrayList == null || updateListHolder.pendingIndex >= arrayList.size()) {
            return;
        }
        String packageName = (String) updateListHolder.pendingPackages.get(updateListHolder.pendingIndex);
        int resultCode = result.getResultCode();
        // -1 is Activity.RESULT_OK. Example: with 3 packages, a success at index 2 moves next to
        // 3, which equals size, so the batch ends.
        if (resultCode == -1) {
            int next = updateListHolder.pendingIndex + 1;
            updateListHolder.pendingIndex = next;
            if (next < updateListHolder.pendingPackages.size()) {
                updateListHolder.uninstallNext();
                return;
            } else {
                // Once the last package is removed, the cursor is reset, and the list is refreshed
                // only while the fragment is still added.
                Toast.makeText(updateListHolder.requireContext(), R.string.bulk_delete_done, Toast.LENGTH_LONG).show();
                updateListHolder.pendingIndex = 0;
                if (updateListHolder.isAdded()) {
                    updateListHolder.refresh(true, false, false);
                    return;
                }
                return;
            }
        }
        // Any result other than OK cancels the whole batch. A package that no longer exists only
        // prints a stack trace, and the cancellation still goes ahead.
        try {
            PackageManager packageManager = updateListHolder.requireContext().getPackageManager();
            ApplicationInfo applicationInfo = updateListHolder.requireContext().getPackageManager().getApplicationInfo(packageName, 0);
            packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Toast.makeText(updateListHolder.requireContext(), R.string.bulk_delete_cancel, Toast.LENGTH_SHORT).show();
        // Clearing the list makes the guard above ignore any later results for this batch.
        updateListHolder.pendingPackages.clear();
        updateListHolder.pendingIndex = 0;
        if (updateListHolder.isAdded()) {
            updateListHolder.refresh(true, false, false);
        }
    }

    @Override
    public Object apply(Object input) {
        // Kind 13 treats the input as a UsageStatsManager, and any other kind treats it as a
        // LocationManager; the input must match or the cast fails.
        if (kind != 13) {
            return io.appmetrica.analytics.location.impl.u_2.a((io.appmetrica.analytics.location.impl.u_2) target, (LocationManager) input);
        }
        return F2.b((n2) target, (UsageStatsManager) input);
    }

    @Override
    public void onPairingAddressChanged(InetAddress inetAddress, int i) {
        WirelessAdbPairingService wirelessAdbPairingService = (WirelessAdbPairingService) target;
        // Updates are ignored after pairing has finished, for a null address, or for a port
        // outside the TCP range 1 to 65535.
        if (wirelessAdbPairingService.finished || inetAddress == null || i < 1 || i > 65535) {
            return;
        }
        wirelessAdbPairingService.hostAddress = inetAddress;
        wirelessAdbPairingService.port = i;
        ((NotificationManager) wirelessAdbPairingService.getSystemService("notification")).notify(4301, wirelessAdbPairingService.buildPairingNotification(i));
    }

    @Override
    public void onCheckedChanged(ChipGroup chipGroup, List<Integer> arrayList) {
        ServicesActivity servicesActivity = (ServicesActivity) target;
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            if (chipGroup.getChildAt(i) instanceof Chip) {
                ChipSelectionAppearance.applySelectedColors((Chip) chipGroup.getChildAt(i));
            }
        }
        if (arrayList.isEmpty()) {
            servicesActivity.filterMode = 0;
        } else {
            int selectedId = arrayList.get(0);
            if (selectedId == R.id.filter_exported) {
                servicesActivity.filterMode = 1;
            } else if (selectedId == R.id.filter_disabled) {
                servicesActivity.filterMode = 2;
            } else if (selectedId == R.id.filter_requires_permission) {
                servicesActivity.filterMode = 3;
            } else {
                servicesActivity.filterMode = 0;
            }
        }
        servicesActivity.applyFilter();
    }

    @Override
    public Object newInstance() {
        int mode = kind;
        Object value = target;
        switch (mode) {
            case 16: {
                Constructor constructor = (Constructor) value;
                try {
                    // Passing null as the varargs array calls the constructor with no arguments.
                    return constructor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
                } catch (InvocationTargetException e2) {
                    // The exception thrown inside the constructor is unwrapped and used as the
                    // cause, rather than its InvocationTargetException wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e2.getCause());
                } catch (IllegalAccessException e3) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e3);
                }
            }
            default:
                try {
                    return UnsafeAllocator.INSTANCE.newInstance((Class) value);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + value + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
        }
    }

    @Override
    public void onChanged(Object input) {
        int mode = kind;
        Object value = target;
        switch (mode) {
            case 5:
                Button button = (Button) value;
                SelectionTracker selectionTracker = (SelectionTracker) input;
                button.setEnabled(((HashSet) selectionTracker.state.keys).size() > 0);
                return;
            case 8:
                UpdateDialog updateDialog = (UpdateDialog) value;
                TreeCollector treeCollector = (TreeCollector) input;
                updateDialog.installButton.setText(treeCollector.store == null ? R.string.installerx_dialog_install : R.string.installerx_dialog_update);
                updateDialog.detailsBinder.bind(treeCollector);
                // The dialog is revealed only after the button label and the details have been set
                // from the collected tree.
                updateDialog.revealBottomSheet();
                return;
            default:
                BackupAppsAdapter backupAppsAdapter = (BackupAppsAdapter) value;
                backupAppsAdapter.items = (List) input;
                backupAppsAdapter.notifyDataSetChanged();
                return;
        }
    }

    public boolean onCommitContent(InputContentInfoCompat sharedPrefsProvider, int i, Bundle bundle) {
        // Bit 1 is InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION. On API 25 and
        // above, when the keyboard sets it, read access is requested first, and a failure rejects
        // the content.
        View editText = (View) target;
        if (Build.VERSION.SDK_INT >= 25 && (i & 1) != 0) {
            try {
                sharedPrefsProvider.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) sharedPrefsProvider.unwrap();
            // A copy of the caller's bundle is made, so adding the content-info extra never
            // changes the bundle that was passed in.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        ClipData clipData = new ClipData(sharedPrefsProvider.getDescription(), new ClipData.Item(sharedPrefsProvider.getContentUri()));
        // Source 2 is the input-method source; the builder picks the platform or the legacy form
        // by API level.
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clipData, 2);
        builder.setLinkUri(sharedPrefsProvider.getLinkUri());
        builder.setExtras(bundle);
        // Returns true only when the view consumes all of the content, which performReceiveContent
        // reports by returning null.
        return ViewCompat.performReceiveContent(editText, builder.build()) == null;
    }

    public void onFilesPicked(String[] paths) {
        // Without a listener the picked paths are dropped. An empty pick dismisses the active
        // update dialog, if there is one, and does not call the listener.
        DirectoryPickerDialog directoryPickerDialog = (DirectoryPickerDialog) target;
        if (directoryPickerDialog.listener != null) {
            ArrayList arrayList = new ArrayList(paths.length);
            if (paths.length == 0) {
                DismissibleDialog activeDialog = UpdateDialog.activeDialog;
                if (activeDialog != null) {
                    activeDialog.dismiss();
                    return;
                }
                return;
            }
            for (String path : paths) {
                arrayList.add(new File(path));
            }
            // Paths are wrapped as File objects in their original order and delivered under the
            // dialog's request key.
            directoryPickerDialog.listener.onPicked(directoryPickerDialog.requestKey, arrayList);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every branch returns true, including ids not listed here, so the popup treats every
        // click as handled.
        BackupManageAppFragment backupManageAppFragment = (BackupManageAppFragment) target;
        backupManageAppFragment.getClass();
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_backup_open_app_in_system_settings) {
            try {
                // opaquePart yields a URI of the form package:<name>, which the app-details
                // settings screen expects. A failure to start it shows a toast instead.
                backupManageAppFragment.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", new Uri.Builder().scheme("package").opaquePart(backupManageAppFragment.viewModel.packageName).build()));
            } catch (Exception e) {
                Toast.makeText(backupManageAppFragment.requireContext(), R.string.backup_open_app_in_system_settings_error, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (itemId == R.id.menu_delete_app) {
            Intent intent = new Intent("android.intent.action.DELETE");
            intent.setData(new Uri.Builder().scheme("package").opaquePart(backupManageAppFragment.viewModel.packageName).build());
            backupManageAppFragment.startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_launch_app) {
            Intent launchIntentForPackage = backupManageAppFragment.requireContext().getPackageManager().getLaunchIntentForPackage(backupManageAppFragment.viewModel.packageName);
            if (launchIntentForPackage != null) {
                backupManageAppFragment.startActivity(launchIntentForPackage);
            } else {
                // Shown when the package has no launcher activity, with fixed text rather than a
                // string resource.
                Toast.makeText(backupManageAppFragment.requireContext(), "Приложение не может быть запущено", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (itemId == R.id.menu_search_trashbox) {
            // The package name is appended directly to the package_search_link string.
            backupManageAppFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(backupManageAppFragment.getString(R.string.package_search_link) + backupManageAppFragment.viewModel.packageName)));
            return true;
        } else if (itemId != R.id.menu_search_other_stores) {
            return true;
        } else {
            String packageName = backupManageAppFragment.viewModel.packageName;
            Intent intent2 = new Intent("android.intent.action.VIEW");
            intent2.setData(Uri.parse("market://details?id=" + packageName));
            Intent createChooser = Intent.createChooser(intent2, backupManageAppFragment.getString(R.string.open_with));
            // The plain market intent is resolved rather than the chooser, because the chooser
            // itself can always be started; with no store installed a toast is shown instead.
            if (intent2.resolveActivity(backupManageAppFragment.requireContext().getPackageManager()) != null) {
                backupManageAppFragment.startActivity(createChooser);
            } else {
                Toast.makeText(backupManageAppFragment.requireContext(), R.string.no_installed_stores, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    /**
     * Kind 0, the advanced settings' bottom bar: reselecting the settings tab stays on the screen,
     * instead of passing the tap on as a selection that would close it.
     */
    @Override
    public void onNavigationItemReselected(MenuItem item) {
    }

    @Override
    public void onWaitFinished() {
        T5.a((T5) target);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // The IntRect holds the view's base padding. Insets are added to those stored values, so
        // repeated dispatches do not stack. Example: base top 16 and inset top 24 give 40; a later
        // inset of 0 gives 16 again.
        IntRect intRect = (IntRect) target;
        // 135 selects the inset types whose top and bottom edges are added to the padding
        Insets insets = windowInsets.getInsets(135);
        view.setPadding(intRect.left, intRect.top + insets.top, intRect.right, intRect.bottom + insets.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets;
    }
}
