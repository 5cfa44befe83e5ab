/*
 * One focus listener whose kind code, fixed at construction, chooses how target is cast and acted
 * on. Kind 0 treats target as a BackupAppViewHolder and looks up its adapter item. Kinds 1 and
 * above act on targets of other types.
 */
package app.installer.ui;

import android.view.View;

import backup.AppDetailsItem;

public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final int kind;
    public final Object target;


    public FocusChangeListener(int kind, Object r) {
        this.kind = kind;
        this.target = r;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0:
                var h = (BackupAppViewHolder) target;
                 int position = h.getAdapterPosition();
                  // -1 means the holder is not bound to a position. The item is only read when the
                  // owner adapter has a focus listener set.
                  if (position != -1 && h.owner.focusListener != null) {
                    AppDetailsItem item = (AppDetailsItem) h.owner.items.get(position);
                  }
            break;
            case 1:
                ((f5.c_2) target).s(((f5.c_2) target).t());
            break;
            default:
                ((f5.k_2) target).l = hasFocus;
                ((f5.k_2) target).p();
                // Losing focus does extra resetting on the target beyond recording hasFocus.
                if (!hasFocus) {
                    ((f5.k_2) target).s(false);
                    ((f5.k_2) target).m = false;
                }
            break;
        }
    }
}
