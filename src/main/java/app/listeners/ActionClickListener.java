/*
 * Dispatches clicks from many unrelated screens through one listener type: the action code fixed
 * at construction picks a branch, and target is cast to the object that branch works on, so a code
 * paired with the wrong target type fails with ClassCastException on click. Branches cover back
 * presses, selection and navigation in the backup list, the locale list toggle, clearing and
 * masking text fields, notification permission and app settings, bottom-sheet options, and the
 * notification sound picker, which any code without its own case reaches.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashSet;

import app.installer.ui.BackupAppViewHolder;
import app.installer.ui.BackupAppsAdapter;
import app.installer.ui.InstallerAdapter;
import app.installer.ui.LocaleToggleViewHolder;
import app.notification.NotificationHelper;
import app.settings.NotificationsPreferenceListener;
import app.settings.WirelessAdbFragment;
import app.ui.dialogs.BottomSheetAdapter;
import app.ui.dialogs.InstallSession;
import app.ui.dialogs.DialogItem;
import app.ui.dialogs.OptionViewHolder;
import app.ui.dialogs.PermissionDialogFragment;
import backup.AppDetailsItem;
import androidx.appcompat.app.AppCompatDialog;
import endicons.FocusableController;
import endicons.PasswordToggleController;
import endicons.ToggleController;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ru.jalvatra.tapk.adapters.selection.SelectionTracker;
import ru.jalvatra.tapk.ui.activities.AdvancedPreferencesActivity;
import ru.jalvatra.tapk.ui.activities.BackupManageAppActivity;
import ru.jalvatra.tapk.ui.activities.WirelessAdbSettingsActivity;
import ru.jalvatra.tapk.ui.activities.info.ChangeLogActivity;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;
import ru.jalvatra.tapk.view.MiuiWarningPreference;
import ru.jalvatra.tapk.view.NotificationModePreference;

public final class ActionClickListener implements View.OnClickListener {

    public final Object target;
    public final int action;

    public ActionClickListener(final int action, final Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(final View view) {
        switch (this.action) {
            case 0: {
                final AdvancedPreferencesActivity activity = (AdvancedPreferencesActivity) this.target;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 1: {
                final WirelessAdbSettingsActivity activity = (WirelessAdbSettingsActivity) this.target;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 2: {
                final BackupAppViewHolder h = (BackupAppViewHolder) this.target;
                final BackupAppsAdapter a = h.owner;
                final SelectionTracker selection = a.selection;
                // getAdapterPosition gives -1 when the holder has no current position, such as
                // during removal, so the tap is ignored instead of indexing items with -1.
                final int holderIndex = h.getAdapterPosition();
                if (holderIndex == -1) {
                    break;
                }
                // While at least one item is selected, taps toggle selection instead of opening
                // the item; the overlay becomes visible if the item was unselected before the tap
                // and hides if it was selected.
                if (((HashSet) selection.state.keys).size() > 0) {
                    final String packageName = ((AppDetailsItem) a.items.get(holderIndex)).app.packageName;
                    final boolean selected = selection.isSelected(packageName);
                    selection.setSelected(packageName, !selected);
                    h.selectionOverlay.setVisibility(selected ? View.GONE : View.VISIBLE);
                } else if (a.fragment != null) {
                    final AppDetailsItem manageItem = (AppDetailsItem) a.items.get(holderIndex);
                    final Fragment f = a.fragment;
                    final Context c = f.requireContext();
                    final String packageName = manageItem.app.packageName;
                    final Intent intent = new Intent(c, BackupManageAppActivity.class);
                    intent.putExtra("pkg", packageName);
                    c.startActivity(intent);
                }
                break;
            }
            case 3: {
                final LocaleToggleViewHolder h = (LocaleToggleViewHolder) this.target;
                final InstallerAdapter a = h.adapter;
                // Items are rebuilt before notifyDataSetChanged so the adapter reports the list
                // matching the new expanded flag.
                a.expanded = !a.expanded;
                a.rebuildItems();
                a.notifyDataSetChanged();
                break;
            }
            case 4: {
                final ChangeLogActivity activity = (ChangeLogActivity) this.target;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 5: {
                final TextView searchView = (EditText) this.target;
                searchView.setText("");
                break;
            }
            case 6: {
                ((com.google.android.material.datepicker.n_2) this.target).k();
                throw null;
            }
            case 7: {
                final InstallSession dialog = (InstallSession) this.target;
                // On API 33 and later notification permission is granted at run time;
                // checkSelfPermission returns 0 when granted, so any other value launches the
                // request. Otherwise, and always below API 33, the dialog proceeds at once.
                if (Build.VERSION.SDK_INT >= 33 && androidx.core.content.ContextCompat.checkSelfPermission(dialog.requireContext(),
                        "android.permission.POST_NOTIFICATIONS") != 0) {
                    dialog.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                } else {
                    dialog.proceed();
                }
                break;
            }
            case 8: {
                ((AppCompatDialog) this.target).dismiss();
                break;
            }
            case 9: { //CLOSE BOTTOM SHEET
                final BottomSheetDialog d = (BottomSheetDialog) this.target;
                d.dismiss();
                break;
            }
            case 10: {
                final OptionViewHolder holder = (OptionViewHolder) this.target;
                final BottomSheetAdapter a = holder.adapter;
                // A holder without a position is ignored, as in the backup list.
                final int index = holder.getAdapterPosition();
                if (index == -1) {
                    return;
                }
                final DialogItem item = (DialogItem) a.options.get(index);
                // Disabled options do nothing and leave the sheet open; an enabled one reports its
                // value to the listener before the dialog is dismissed.
                if (item.enabled) {
                    a.listener.onSelected(item.value);
                    a.dialog.dismiss();
                }
                break;
            }
            case 11: { //PERMISSIONS
                final PermissionDialogFragment dialog = (PermissionDialogFragment) this.target;
                // Opens this app's system details page, where permissions can be granted, then
                // closes the dialog; dismissAllowingStateLoss lets the dismiss go through even
                // after the fragment state was saved.
                final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", dialog.getActivity().getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialog.startActivity(intent);
                dialog.dismissAllowingStateLoss();
                break;
            }
            case 12: {
                final ToggleController controller = (ToggleController) this.target;
                final EditText editText = controller.editText;
                // A controller with no field attached does nothing; otherwise the text is cleared
                // and refresh runs after the change.
                if (editText != null) {
                    final Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    controller.refresh();
                }
                break;
            }
            case 13: {
                ((FocusableController) this.target).onIconClick();
                break;
            }
            case 14: {
                final PasswordToggleController controller = (PasswordToggleController) this.target;
                if (controller.textView != null) {
                    // setTransformationMethod can move the cursor, so the selection end is saved
                    // first and restored after; it is -1 when there is no selection, and then
                    // nothing is restored.
                    final int saveSelectionEnd = controller.textView.getSelectionEnd();
                    // A PasswordTransformationMethod means the text is masked, so it is removed to
                    // show the text; otherwise masking is applied.
                    if (controller.textView != null && (controller.textView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        controller.textView.setTransformationMethod(null);
                    } else {
                        controller.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (saveSelectionEnd >= 0) {
                        controller.textView.setSelection(saveSelectionEnd);
                    }
                    controller.refresh();
                }
                break;
            }
            case 15: {
                ((WirelessAdbFragment) this.target).refreshPairingStatus();
                break;
            }
            case 16: {
                final MiuiWarningPreference pref = (MiuiWarningPreference) this.target;
                // Forwards the same clicked view to the preference's close listener, if one is
                // set.
                final SwitchClickListener listener = pref.closeListener;
                if (listener != null) {
                    listener.onClick(view);
                }
                break;
            }
            default: { //MEDIA SOUNDS PICKER
                final NotificationModePreference pref = (NotificationModePreference) this.target;
                // The picker opens only when sound is enabled and a preferences listener is
                // attached.
                if (pref.soundEnabled) {
                    final NotificationsPreferenceListener listener = pref.listener;
                    if (listener != null) {
                        final Fragment fm = listener.fragment;
                        final Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
                        // Type 2 is RingtoneManager.TYPE_NOTIFICATION, so notification sounds are
                        // offered, with a default entry and no silent entry.
                        intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
                        intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
                        intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);
                        final Context context = fm.requireContext();
                        Uri uri = NotificationHelper.getStoredSoundUri(context);
                        // The stored sound is preselected; with none stored, the system default
                        // notification sound is preselected.
                        if (uri == null) {
                            uri = RingtoneManager.getDefaultUri(2);
                        }
                        intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", uri);
                        // Started from the fragment, so the chosen sound returns to that
                        // fragment's onActivityResult under request code 1003.
                        fm.startActivityForResult(intent, 1003);
                    }
                }
            }
        }
    }

}
