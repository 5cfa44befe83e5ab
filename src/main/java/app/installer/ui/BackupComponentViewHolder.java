package app.installer.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.n1_2;

/**
 * Plain holder for item_backup_component rows, with no fields or binding of its own.
 */
public final class BackupComponentViewHolder extends n1_2 {
    public BackupComponentViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
