/*
 * One long-click listener whose kind code picks the action. Kind 0 toggles selection of a
 * BackupAppViewHolder row in its adapter's SelectionTracker and updates the row overlay. Any other
 * kind treats target as a FilePickerDialog and opens a yes/no prompt about clearing the APK cache,
 * with the yes button handled by a DialogDismissListener.
 */
package app.installer.ui;

import android.app.Dialog;
import android.view.View;

import backup.AppDetailsItem;
import app.filepicker.FilePickerDialog;
import app.ui.dialogs.DialogDismissListener;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionTracker;

public final class LongClickListener implements View.OnLongClickListener {

    public final int kind;
    public final Object target;

    public LongClickListener(int kind, Object r) {
        this.kind = kind;
        this.target = r;
    }

    @Override
    public final boolean onLongClick(View v) {
        return switch (kind) {
            case 0 -> {
                var vh = (BackupAppViewHolder) target;
                var adapter = vh.owner;
                int position = vh.getAdapterPosition();
                // An unbound holder returns false, so the long click is not consumed.
                if (position == -1) {
                    yield false;
                }
                // The selection key is the package name, so selection follows the package and not
                // the row position.
                String key = ((AppDetailsItem) adapter.items.get(position)).app.packageName;
                SelectionTracker tracker = adapter.tracker;
                boolean selected = tracker.isSelected(key);
                tracker.setSelected(key, !selected);
                // selected holds the state before the toggle. A row that was selected becomes
                // deselected and hides its overlay; otherwise the overlay shows.
                vh.selectionOverlay.setVisibility(selected ? View.GONE : View.VISIBLE);
                yield true;
            }
            default -> {
                // The prompt is built on the picker dialog's context, which keeps it in the same
                // window scope.
                Dialog dialog = (FilePickerDialog) target;
                final var alertDialog = new androidx.appcompat.app.AlertDialog.Builder(dialog.getContext());
                alertDialog.setMessage(R.string.clear_apk_cache_prompt);
                alertDialog.setPositiveButton(android.R.string.yes, new DialogDismissListener(dialog, 2));
                // With a null listener, "no" only closes the prompt and leaves the picker open.
                alertDialog.setNegativeButton(android.R.string.no, null);
                alertDialog.create().show();
                yield true;
            }
        };
    }
}
