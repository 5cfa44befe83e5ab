/*
 * Renders a PermissionGroup as a row of chips. Optional min-SDK and target-SDK change chips come
 * first, then one chip per permission entry, colored by whether it was added or removed. Tapping a
 * chip or its close icon opens a help PopupWindow: permissions get their PackageManager label and
 * description, and SDK changes get release names from sdkVersionName. Only one popup is tracked in
 * helpPopup; showing another dismisses the visible one, and unbind clears the chips and dismisses
 * the popup.
 */
package app.installer.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.listeners.SwitchClickListener;
import com.bumptech.glide.e_2;
import com.bumptech.glide.manager.v_2;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import sdk.SdkRange;
import permissions.PermissionEntry;
import permissions.PermissionGroup;

import java.util.List;

import ru.jalvatra.tapk.R;

public final class PermissionsViewHolder extends BaseChipViewHolder {

    public final InstallerAdapter adapter;
    public final ChipGroup chipGroup;
    /**
     * The one popup this holder tracks. It is replaced on each show and set to null on unbind.
     */
    public PopupWindow helpPopup;

    public PermissionsViewHolder(InstallerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.chipGroup = itemView.findViewById(R.id.group_installerx_update_permissions);
    }

    @Override
    public void bind(Object item) {
        PermissionsItem permissionsItem = (PermissionsItem) item;
        // Recycled holders would otherwise keep the previous item's chips and add new ones after
        // them.
        chipGroup.removeAllViews();

        PermissionGroup group = permissionsItem.permissions;
        // The order is min-SDK chip, then target-SDK chip, then permissions, each only when
        // present.
        if (group.minSdkChange != null) {
            addSdkChip(group.minSdkChange);
        }
        if (group.targetSdkChange != null) {
            addSdkChip(group.targetSdkChange);
        }

        for (PermissionEntry permission : (List<PermissionEntry>) group.permissions) {
            // Each permission is looked up at bind time; names PackageManager does not know fall
            // back to the raw name.
            v_2 info = getPermissionInfo(permission.name);
            String displayName = formatPermissionName(permission.name, info);
            int backgroundRes = permission.added ? R.color.installerx_permission_added_background
                    : R.color.installerx_permission_removed_background;
            int textRes = permission.added ? R.color.installerx_permission_added_text
                    : R.color.installerx_permission_removed_text;
            Chip chip = createChip(displayName, backgroundRes, textRes);
            chip.setOnClickListener(new PermissionChipClickListener(this, chip, permission, info,0));
            chip.setOnCloseIconClickListener(new PermissionChipClickListener(this, chip, permission, info,1));
            chipGroup.addView(chip);
        }
    }

    @Override
    public void unbind() {
        chipGroup.removeAllViews();
        if (helpPopup != null) {
            helpPopup.dismiss();
            helpPopup = null;
        }
    }

    /**
     * sdkRange.type 1 builds the min-SDK chip, and any other value builds the target-SDK chip.
     * Both format the old and then the new level.
     */
    public void addSdkChip(SdkRange sdkRange) {
        Context context = adapter.context;
        String text;
        if (sdkRange.type == 1) {
            text = context.getString(
                    R.string.installerx_sdk_chip_min,
                    sdkRange.oldSdk,
                    sdkRange.newSdk);
        } else {
            text = context.getString(
                    R.string.installerx_sdk_chip_target,
                    sdkRange.oldSdk,
                    sdkRange.newSdk);
        }

        Chip chip = createChip(text, R.color.installerx_sdk_background, R.color.installerx_sdk_text);
        chip.setOnClickListener(new SdkChipClickListener(this, chip, sdkRange,0));
        chip.setOnCloseIconClickListener(new SdkChipClickListener(this, chip, sdkRange,1));
        chipGroup.addView(chip);
    }

    public Chip createChip(String label, int backgroundRes, int textRes) {
        InstallerAdapter installerAdapter = adapter;
        LayoutInflater inflater = installerAdapter.inflater;
        // Inflated against chipGroup for its layout params, but not attached; callers add the chip
        // themselves.
        Chip chip = (Chip) inflater.inflate(R.layout.item_installerx_update_permission_chip, chipGroup, false);
        int backgroundColor = e_2.getColor(installerAdapter.context, backgroundRes);
        int textColor = e_2.getColor(installerAdapter.context, textRes);
        chip.setText(label);
        chip.setChipBackgroundColor(ColorStateList.valueOf(backgroundColor));
        chip.setTextColor(textColor);
        // The close icon is tinted like the text and described as a more-info action for
        // accessibility.
        chip.setCloseIconTint(ColorStateList.valueOf(textColor));
        chip.setCloseIconContentDescription(installerAdapter.context.getString(R.string.installerx_permission_more_info));
        chip.setContentDescription(label);
        return chip;
    }

    // Known permissions lose the "android.permission." prefix; unknown ones are shown in full
    private String formatPermissionName(String permission, v_2 info) {
        if (info.b && permission.startsWith("android.permission.")) {
            return permission.substring("android.permission.".length());
        }
        return permission;
    }

    /**
     * Maps an API level to its release name. For example, 34 gives "14" formatted with the number
     * via installerx_sdk_android_version, and 9 and 10 both give "2.3". Levels outside 1 to 36,
     * such as 0 or 37, use installerx_sdk_api with only the number.
     */
    public String sdkVersionName(int sdk) {
        InstallerAdapter installerAdapter = adapter;
        String version;
        switch (sdk) {
            case 36: version = "16"; break;
            case 35: version = "15"; break;
            case 34: version = "14"; break;
            case 33: version = "13"; break;
            case 32: version = "12L"; break;
            case 31: version = "12"; break;
            case 30: version = "11"; break;
            case 29: version = "10"; break;
            case 28: version = "9"; break;
            case 27: version = "8.1"; break;
            case 26: version = "8.0"; break;
            case 25: version = "7.1"; break;
            case 24: version = "7.0"; break;
            case 23: version = "6"; break;
            case 22: version = "5.1"; break;
            case 21: version = "5.0"; break;
            case 20: version = "4.4W"; break;
            case 19: version = "4.4"; break;
            case 18: version = "4.3"; break;
            case 17: version = "4.2"; break;
            case 16: version = "4.1"; break;
            case 15: version = "4.0.3"; break;
            case 14: version = "4.0"; break;
            case 13: version = "3.2"; break;
            case 12: version = "3.1"; break;
            case 11: version = "3.0"; break;
            case 10:
            case 9: version = "2.3"; break;
            case 8: version = "2.2"; break;
            case 7: version = "2.1"; break;
            case 6: version = "2.0.1"; break;
            case 5: version = "2.0"; break;
            case 4: version = "1.6"; break;
            case 3: version = "1.5"; break;
            case 2: version = "1.1"; break;
            case 1: version = "1.0"; break;
            default: return installerAdapter.context.getString(R.string.installerx_sdk_api, sdk);
        }
        return installerAdapter.context.getString(R.string.installerx_sdk_android_version, version, sdk);
    }

    /**
     * Flags 0 request only the basic PermissionInfo. A blank label falls back to the permission
     * name, and a blank description becomes null. An unknown permission yields the name, null and
     * false instead of true.
     */
    private v_2 getPermissionInfo(String permission) {
        try {
            InstallerAdapter installerAdapter = adapter;
            Context context = installerAdapter.context;
            PackageManager packageManager = context.getPackageManager();
            PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
            CharSequence label = info.loadLabel(packageManager);
            CharSequence description = info.loadDescription(packageManager);
            return new v_2(2,
                    label != null && label.length() != 0 ? label.toString() : permission,
                    description != null && description.length() != 0 ? description.toString() : null,
                    true);
        } catch (PackageManager.NameNotFoundException ignored) {
            return new v_2(2,permission, null,false);
        }
    }

    /**
     * Shows help for one permission entry. The title reflects whether it was added or removed, and
     * the body comes from the lookup when info.b is set. Otherwise the raw name is used and a
     * search link is shown.
     */
    public void showPermissionHelp(View anchor, PermissionEntry permission, v_2 info) {
        boolean added = permission.added;
        InstallerAdapter installerAdapter = adapter;
        Context context = installerAdapter.context;
        // Dismissing first keeps only one help popup on screen; the new popup then takes over
        // helpPopup.
        if (helpPopup != null && helpPopup.isShowing()) {
            helpPopup.dismiss();
        }
        LayoutInflater inflater = installerAdapter.inflater;
        // Inflated with no parent, so the size comes from the PopupWindow's WRAP_CONTENT
        // dimensions.
        View view = inflater.inflate(R.layout.popup_installerx_permission_help, null, false);
        TextView titleView = view.findViewById(R.id.tv_installerx_permission_help_title);
        TextView descriptionView = view.findViewById(R.id.tv_installerx_permission_help_description);
        TextView searchView = view.findViewById(R.id.tv_installerx_permission_help_search);

        if (info.b) {
            titleView.setText(context.getString(added ? R.string.installerx_permission_added : R.string.installerx_permission_removed, (String) info.c));
            String description = (String) info.d;
            descriptionView.setText(description != null ? description : context.getString(R.string.installerx_permission_description_missing));
            searchView.setVisibility(View.GONE);
        } else {
            String name = permission.name;
            titleView.setText(context.getString(added ? R.string.installerx_permission_added : R.string.installerx_permission_removed, name));
            descriptionView.setText(context.getString(R.string.installerx_permission_unknown_description, name));
            searchView.setText(R.string.installerx_permission_search);
            searchView.setVisibility(View.VISIBLE);
            searchView.setOnClickListener(new SwitchClickListener(this, 3,permission));
        }

        // Focusable, with a background drawable set so touches outside dismiss it. Elevation is 6
        // dp in pixels: for example, density 2.75 gives 16.5 px.
        helpPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        helpPopup.setOutsideTouchable(true);
        helpPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        helpPopup.setElevation(6f * context.getResources().getDisplayMetrics().density);
        PopupWindow popupWindow = helpPopup;
        View parent = anchor;
        // Right-aligns the popup's fixed width with the anchor's right edge. An anchor 300 px wide
        // and a popup 800 px wide give an offset of -500, placed 4 px below the anchor.
        int offsetX = -view.getResources().getDimensionPixelSize(R.dimen.installerx_help_popup_width) + parent.getWidth();
        popupWindow.showAsDropDown(parent, offsetX, 4);
    }

    /**
     * Shows help for an SDK change using the same popup layout and placement as permission help.
     */
    public void showSdkHelp(View anchor, SdkRange sdkRange) {
        InstallerAdapter installerAdapter = adapter;
        Context context = installerAdapter.context;
        if (helpPopup != null && helpPopup.isShowing()) {
            helpPopup.dismiss();
        }
        LayoutInflater inflater = installerAdapter.inflater;
        View view = inflater.inflate(R.layout.popup_installerx_permission_help, null, false);
        TextView titleView = view.findViewById(R.id.tv_installerx_permission_help_title);
        TextView descriptionView = view.findViewById(R.id.tv_installerx_permission_help_description);
        View searchView = view.findViewById(R.id.tv_installerx_permission_help_search);
        int from = sdkRange.oldSdk;
        int to = sdkRange.newSdk;
        String fromName = sdkVersionName(from);
        String toName = sdkVersionName(to);
        if (sdkRange.type == 1) {
            titleView.setText(R.string.installerx_sdk_min_title);
            // Equal levels count as decreased. The argument order differs per string: min
            // increased passes from then to, while the other three pass to then from. Keep each
            // call matched to its string's placeholders.
            descriptionView.setText(to > from
                    ? context.getString(R.string.installerx_sdk_min_increased, fromName, toName)
                    : context.getString(R.string.installerx_sdk_min_decreased, toName, fromName));
        } else {
            titleView.setText(R.string.installerx_sdk_target_title);
            descriptionView.setText(to > from
                    ? context.getString(R.string.installerx_sdk_target_increased, toName, fromName)
                    : context.getString(R.string.installerx_sdk_target_decreased, toName, fromName));
        }
        // SDK changes have no search action, so the search link stays hidden.
        searchView.setVisibility(View.GONE);

        helpPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        helpPopup.setOutsideTouchable(true);
        helpPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        helpPopup.setElevation(6f * context.getResources().getDisplayMetrics().density);
        PopupWindow popupWindow = helpPopup;
        View parent = anchor;
        int offsetX = -view.getResources().getDimensionPixelSize(R.dimen.installerx_help_popup_width) + parent.getWidth();
        popupWindow.showAsDropDown(parent, offsetX, 4);
    }
}
