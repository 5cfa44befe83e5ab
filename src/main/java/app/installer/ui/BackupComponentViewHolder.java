/*
 * A view holder with no fields, used for the backup component rows that MultiTypeAdapter creates
 * in type 0.
 */
package app.installer.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class BackupComponentViewHolder extends RecyclerView.ViewHolder {
    public BackupComponentViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
