/*
 * Click handler for one permission chip that opens the holder's help popup anchored on that chip,
 * using the entry and lookup result captured when the chip was built. The chip body gets mode 0
 * and the close icon mode 1, and onClick does not read mode.
 */
package app.installer.ui;

import android.view.View;

import com.bumptech.glide.manager.v_2;
import com.google.android.material.chip.Chip;

import permissions.PermissionEntry;

public final class PermissionChipClickListener implements View.OnClickListener {

    public final int mode;

    public final PermissionsViewHolder owner;

    public final Chip chip;

    public final PermissionEntry permission;

    public final v_2 info;

    public PermissionChipClickListener(PermissionsViewHolder owner, Chip chip, PermissionEntry permission, v_2 info, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.chip = chip;
        this.permission = permission;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        owner.showPermissionHelp(chip, permission, info);
    }
}
