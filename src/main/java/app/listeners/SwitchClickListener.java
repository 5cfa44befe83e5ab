/*
 * Handles view clicks for many screens through one class: kind picks a branch in onClick, and
 * target and payload are the two objects that branch casts and works on. The branches hide banners
 * and save a dismissal flag, copy text to the clipboard with a toast, or toggle file selection in
 * the installer list. Others launch a search, the settings tab or a file open, or show a help
 * popup or confirm dialog. The last two update custom preferences, a backup name format built from
 * segments and a notification sound mode, saving through their listener and then notifying.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.jalnorix.AnalyticsReporter;
import app.jalnorix.ApkFileEntry;
import app.jalnorix.AppPreferences;
import app.info.CertificateEntry;
import app.info.CertificateField2;
import app.info.CertificateOwnerViewHolder;
import app.info.CertificateViewHolder;
import app.info.FieldEntry;
import app.info.InfoAdapter2;
import app.info.IntentCertificateViewHolder;
import app.installer.ui.BackupAppDetailsAdapter;
import app.installer.ui.InstallerAdapter;
import app.installer.ui.MultiTypeAdapter;
import app.installer.ui.PermissionsViewHolder;
import app.installer.ui.SelectableViewHolder;
import app.settings.InstallerFragment;
import app.settings.MainSettingsFragment;
import app.settings.MiuiWarningClickListener;
import app.settings.NotificationsPreferenceListener;
import app.settings.PreferenceActions;
import app.ui.dialogs.UpdateListHolder;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import filetree.FileEntry;
import permissions.PermissionEntry;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionTracker;
import ru.jalvatra.tapk.ui.activities.MainActivity;
import ru.jalvatra.tapk.ui.activities.info.CertificateActivity;
import ru.jalvatra.tapk.ui.activities.info.IntentsActivity;
import ru.jalvatra.tapk.ui.activities.info.PermissionsActivity;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;
import ru.jalvatra.tapk.view.BackupNameFormatSegmentedPreference;
import ru.jalvatra.tapk.view.MiuiWarningPreference;
import ru.jalvatra.tapk.view.NotificationModePreference;

public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Selects the branch; 0 to 13 have cases and any other value runs the notification mode
     * branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Like target, cast to a different type in each branch, so a mismatch with kind throws
     * ClassCastException.
     */
    public final Object payload;

    /**
     * Takes payload first and kind last, unlike the other constructor, so callers must match the
     * order; target must be a View here.
     */
    public SwitchClickListener(Object payload, View target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    public SwitchClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                View view = (View) this.target;
                SharedPreferences sharedPreferences = (SharedPreferences) this.payload;
                view.setVisibility(View.GONE);
                // Hides the view at once and stores an int flag hidePls of 1 in the given
                // preferences.
                sharedPreferences.edit().putInt("hidePls", 1).apply();
                return;
            }
            case 1: {
                BackupAppDetailsAdapter adapter = (BackupAppDetailsAdapter) this.target;
                TextView textView = (TextView) this.payload;
                String text = textView.getText().toString();
                Context context = adapter.context;
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
                // Copies the text view's current text under the clip label AppInfo; the toast
                // shows the copied message followed by a colon and that same text.
                clipboard.setPrimaryClip(ClipData.newPlainText("AppInfo", text));
                Toast.makeText(context, context.getString(R.string.app_info_copied) + ": " + text, Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                SelectableViewHolder holder = (SelectableViewHolder) this.payload;
                View view = (View) this.target;
                InstallerAdapter adapter = holder.adapter;
                int position = holder.getAdapterPosition();
                // -1 means the holder no longer maps to an adapter position, for example while it
                // is being removed, so the click is ignored.
                if (position != -1) {
                    FileEntry fileEntry = (FileEntry) adapter.getItem(position);
                    // Excluded entries cannot be toggled. Selection is keyed by path in the
                    // tracker. The new state is the inverse of the tracked one, and both the
                    // checkbox and the row's selected state are set to it so the row always
                    // matches the tracker.
                    if (!fileEntry.isExcluded()) {
                        String path = fileEntry.getPath();
                        SelectionTracker tracker = adapter.tracker;
                        boolean selected = !tracker.isSelected(path);
                        tracker.setSelected(path, selected);
                        holder.checkBox.setChecked(selected);
                        view.setSelected(selected);
                    }
                }
                return;
            }
            case 3: {
                PermissionsViewHolder holder = (PermissionsViewHolder) this.target;
                PermissionEntry permission = (PermissionEntry) this.payload;
                // Searches for the permission name plus " Android permission"; Uri.encode escapes
                // spaces and symbols, so a space becomes %20 in the q parameter.
                Uri uri = Uri.parse("https://www.google.com/search?q=" + Uri.encode(permission.name + " Android permission"));
                try {
                    // Any failure to start the view activity, such as no app to handle it, is
                    // swallowed, so the click then does nothing.
                    holder.adapter.context.startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (Exception ignored) {
                }
                return;
            }
            case 4: {
                CertificateViewHolder holder = (CertificateViewHolder) this.target;
                CertificateEntry entry = (CertificateEntry) this.payload;
                InfoAdapter2 adapter = holder.adapter;
                // The adapter's activity must be a CertificateActivity or the cast fails.
                ClipboardManager clipboard = (ClipboardManager) ((CertificateActivity) adapter.activity).getSystemService("clipboard");
                // getSystemService can return null; then nothing is copied and no toast appears.
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(entry.label, entry.value);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText((CertificateActivity) adapter.activity, R.string.app_info_copied, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 5: {
                IntentCertificateViewHolder holder = (IntentCertificateViewHolder) this.target;
                CertificateField2 field = (CertificateField2) this.payload;
                InfoAdapter2 adapter = holder.adapter;
                // Same guard as the certificate branch, but the adapter's activity must be an
                // IntentsActivity.
                ClipboardManager clipboard = (ClipboardManager) ((IntentsActivity) adapter.activity).getSystemService("clipboard");
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(field.label, field.value);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText((IntentsActivity) adapter.activity, R.string.app_info_copied, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 6: {
                // Toggles the permission help popup anchored to the button
                PermissionsActivity activity = (PermissionsActivity) this.target;
                ImageButton imageButton = (ImageButton) this.payload;
                PopupWindow popupWindow = activity.popupWindow;
                // A second tap while the popup shows closes it instead of stacking a new one;
                // otherwise a fresh popup replaces the activity's field.
                if (popupWindow != null && popupWindow.isShowing()) {
                    activity.popupWindow.dismiss();
                } else {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    ViewGroup viewGroup = null;
                    View popupView = inflater.inflate(R.layout.popup_installerx_category_help, viewGroup, false);
                    TextView textView = (TextView) popupView.findViewById(R.id.tv_installerx_category_help_popup_text);
                    textView.setText(R.string.app_info_permission_help);
                    // -2 is WRAP_CONTENT for both width and height, and the last argument makes
                    // the popup focusable.
                    activity.popupWindow = new PopupWindow(popupView, -2, -2, true);
                    activity.popupWindow.setOutsideTouchable(true);
                    // Color 0 is fully transparent, so only the inflated layout's own look shows.
                    activity.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    // Elevation is 6 dp converted to pixels, e.g. 18 px at density 3.0.
                    activity.popupWindow.setElevation(activity.getResources().getDisplayMetrics().density * 6.0f);
                    PopupWindow popupWindow2 = activity.popupWindow;
                    int negativePopupWidth = -activity.getResources().getDimensionPixelSize(R.dimen.installerx_help_popup_width);
                    // The x offset is the button width minus the popup width dimension. A 48 px
                    // button and a 240 px dimension give -192, moving the popup left so its right
                    // edge meets the button's right edge when the popup is that wide. The y offset
                    // places it 4 px below.
                    int dropDownXOffset = imageButton.getWidth() + negativePopupWidth;
                    popupWindow2.showAsDropDown(imageButton, dropDownXOffset, 4);
                }
                return;
            }
            case 7: {
                CertificateOwnerViewHolder holder = (CertificateOwnerViewHolder) this.target;
                FieldEntry field = (FieldEntry) this.payload;
                MultiTypeAdapter owner = holder.owner;
                // The host must be a ServicesActivity or the cast fails; a null clipboard skips
                // both the copy and the toast.
                ClipboardManager clipboard = (ClipboardManager) ((ServicesActivity) owner.host).getSystemService("clipboard");
                if (clipboard != null) {
                    // Name and value are joined by a newline under the label Component, and the
                    // toast uses R.string.copied rather than the app info message.
                    ClipData clip = ClipData.newPlainText("Component", field.name + "\n" + field.value);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText((ServicesActivity) owner.host, R.string.copied, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 8: {
                UpdateListHolder updateListHolder = (UpdateListHolder) this.target;
                AppCompatDialog dialog = (AlertDialog) this.payload;
                ArrayList<?> arrayList = updateListHolder.items;
                // Null and empty lists are treated alike and just close the dialog; otherwise
                // applySelection runs and this branch does not dismiss.
                boolean isEmpty = arrayList != null && !arrayList.isEmpty() ? false : true;
                if (isEmpty) {
                    dialog.dismiss();
                } else {
                    updateListHolder.applySelection();
                }
                return;
            }
            case 9: {
                InstallerFragment fragment = (InstallerFragment) this.target;
                SharedPreferences sharedPreferences = (SharedPreferences) this.payload;
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Writes true to showMiuiWarning, hides the MIUI notice and switches to the
                // settings tab; the fragment must be hosted by MainActivity or the cast fails.
                edit.putBoolean("showMiuiWarning", true);
                edit.apply();
                fragment.findView(R.id.container_about_miui).setVisibility(View.GONE);
                ((MainActivity) fragment.getActivity()).openSettingsTab();
                return;
            }
            case 10: {
                InstallerFragment fragment = (InstallerFragment) this.payload;
                View view = (View) this.target;
                // The flag is saved before hiding. Focus then moves to the receive button so it
                // does not stay on the now hidden view.
                fragment.preferences.edit().putBoolean("tv_warning_dismissed", true).apply();
                view.setVisibility(View.GONE);
                fragment.findView(R.id.button_receive_tv).requestFocus();
                return;
            }
            case 11: {
                InstallerFragment fragment = (InstallerFragment) this.target;
                ApkFileEntry apkFileEntry = (ApkFileEntry) this.payload;
                // Opens the APK only when canOpenFiles allows it, passing a file Uri and null;
                // otherwise the click does nothing.
                if (fragment.canOpenFiles()) {
                    fragment.openUri(Uri.fromFile(apkFileEntry.file), null);
                }
                return;
            }
            case 12: {
                MainSettingsFragment fragment = (MainSettingsFragment) this.target;
                MiuiWarningPreference preference = (MiuiWarningPreference) this.payload;
                // Asks for confirmation before acting: the positive button delegates to
                // MiuiWarningClickListener with the fragment and preference. The negative button
                // has no listener, so it only closes the dialog.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext());
                builder.setTitle(R.string.installer_miui_warning_hide_title);
                builder.setMessage(R.string.installer_miui_warning_hide_message);
                builder.setPositiveButton(R.string.installer_miui_warning_hide, new MiuiWarningClickListener(fragment, preference));
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
                return;
            }
            case 13: {
                BackupNameFormatSegmentedPreference backupNameFormatSegmentedPreference = (BackupNameFormatSegmentedPreference) this.target;
                String toggledSegment = (String) this.payload;
                String selectedFormat = backupNameFormatSegmentedPreference.selectedFormat;
                // True means this click removes the segment, false means it adds it.
                boolean contains = selectedFormat.contains(toggledSegment);
                String[] segments = BackupNameFormatSegmentedPreference.SEGMENTS;
                boolean keepCurrent = false;
                if (contains) {
                    // Counts the segments present in the current format. If the click would remove
                    // the only one, the current value is kept; being unchanged, it is neither
                    // saved nor notified below.
                    int count = 0;
                    for (String segment : segments) {
                        if (backupNameFormatSegmentedPreference.selectedFormat.contains(segment)) {
                            count++;
                        }
                    }
                    // The last remaining segment cannot be deselected
                    if (count <= 1) {
                        selectedFormat = backupNameFormatSegmentedPreference.selectedFormat;
                        keepCurrent = true;
                    }
                }
                if (!keepCurrent) {
                    // Rebuilds the format in SEGMENTS order, not click order, joined by
                    // underscores. With segments A, B, C and current A_C, toggling B gives A_B_C
                    // and toggling C gives A.
                    StringBuilder sb = new StringBuilder();
                    for (String segment : segments) {
                        boolean included = backupNameFormatSegmentedPreference.selectedFormat.contains(segment);
                        if (segment.equals(toggledSegment)) {
                            included = !contains;
                        }
                        if (included) {
                            if (sb.length() > 0) {
                                sb.append("_");
                            }
                            sb.append(segment);
                        }
                    }
                    selectedFormat = sb.toString();
                }
                // Only a real change is applied. The new format is written under
                // backup_file_name_format and the summary is refreshed. The value reported to
                // AnalyticsReporter is read back from the local_backup_storage preferences.
                // notifyChanged runs even when there is no listener.
                if (!selectedFormat.equals(backupNameFormatSegmentedPreference.selectedFormat)) {
                    backupNameFormatSegmentedPreference.selectedFormat = selectedFormat;
                    PreferenceActions preferenceActions = backupNameFormatSegmentedPreference.segmentListener;
                    if (preferenceActions != null) {
                        MainSettingsFragment fragment = preferenceActions.fragment;
                        fragment.backupDirectoryManager.preferences.edit().putString("backup_file_name_format", selectedFormat).apply();
                        fragment.updateBackupNameFormatSummary();
                        AnalyticsReporter.reportSettingChanged(fragment.requireContext(), "backup_file_name_format", fragment.requireContext().getSharedPreferences("local_backup_storage", 0).getAll().get("backup_file_name_format"), "local_backup_storage");
                    }
                    backupNameFormatSegmentedPreference.notifyChanged();
                    return;
                }
                return;
            }
            default: {
                NotificationModePreference notificationModePreference = (NotificationModePreference) this.target;
                String mode = (String) this.payload;
                // A tap on the already selected mode does nothing.
                if (!mode.equals(notificationModePreference.selectedMode)) {
                    notificationModePreference.selectedMode = mode;
                    NotificationsPreferenceListener notificationsPreferenceListener = notificationModePreference.listener;
                    // Without a listener the new mode is shown but not saved.
                    if (notificationsPreferenceListener != null) {
                        MainSettingsFragment fragment = notificationsPreferenceListener.fragment;
                        AppPreferences appPreferences = AppPreferences.getInstance(fragment.requireContext());
                        // selectedMode keeps the raw string, but only "loud" is saved as loud; any
                        // other value is saved as quiet.
                        appPreferences.preferences.edit().putString("notification_sound_mode", "loud".equals(mode) ? "loud" : "quiet").apply();
                        fragment.updateNotificationSoundSummary();
                    }
                    notificationModePreference.notifyChanged();
                    return;
                }
                return;
            }
        }
    }
}
