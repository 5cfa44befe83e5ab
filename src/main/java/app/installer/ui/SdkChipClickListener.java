/*
 * Click handler for an SDK change chip that opens PermissionsViewHolder.showSdkHelp anchored on
 * the chip for the captured SdkRange. The chip body gets mode 0 and the close icon mode 1, and
 * onClick does not read mode.
 */
package app.installer.ui;

import android.view.View;

import com.google.android.material.chip.Chip;

import sdk.SdkRange;

public final class SdkChipClickListener implements View.OnClickListener {

    public final int mode;

    public final PermissionsViewHolder owner;

    public final Chip chip;

    public final SdkRange item;

    public SdkChipClickListener(PermissionsViewHolder owner, Chip chip, SdkRange item,int mode) {
        this.mode = mode;
        this.owner = owner;
        this.chip = chip;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        owner.showSdkHelp(chip, item);
    }
}
