package app.installer.ui;

import android.widget.CompoundButton;

import app.jalnorix.AppPreferences;

/**
 * The header's delete-after-install checkbox: kind 0 is set when the row is inflated, kind 1 on
 * every bind. Both keep the choice in the "delete_after_install" preference that bind reads.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public CheckChangeListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        AppHeaderViewHolder holder = (AppHeaderViewHolder) target;
        AppPreferences.getInstance(holder.adapter.context).preferences.edit()
                .putBoolean("delete_after_install", checked).apply();
    }
}
