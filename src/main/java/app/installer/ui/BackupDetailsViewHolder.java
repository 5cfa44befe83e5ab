/*
 * Shows one stored backup in the per-app backup list and acts on it. bind copies the
 * MediaMetadata's fields into the row and keeps the item in backup. Both buttons read that field
 * when clicked, and unbind clears it when the row is recycled. Restore builds the arguments for a
 * BackupRestoreDialogFragment, and delete removes the file and its database rows on the BackupInfo
 * handler.
 */
package app.installer.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import adb.pairing.FileInfo;
import adb.pairing.MediaMetadata;
import app.backup.BackupRepository;
import app.ui.dialogs.BackupRestoreDialogFragment;
import backup.BackupInfo;
import ru.jalvatra.tapk.R;

/** One backup of the per-app screen: its date, version and parts, with restore and delete. */
public final class BackupDetailsViewHolder extends BackupAppDetailsViewHolder {
    public final BackupAppDetailsAdapter owner;
    public final TextView dateView;
    public final TextView versionView;
    public final TextView componentsView;
    public final Button restoreButton;
    public final Button deleteButton;
    public MediaMetadata backup;

    public BackupDetailsViewHolder(BackupAppDetailsAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;
        dateView = itemView.findViewById(R.id.tv_backup_date);
        versionView = itemView.findViewById(R.id.tv_backup_version);
        componentsView = itemView.findViewById(R.id.tv_backup_components);
        restoreButton = itemView.findViewById(R.id.button_backup_restore);
        deleteButton = itemView.findViewById(R.id.button_backup_delete);
        // The lambda reads the backup field at click time, so it acts on whatever item the row is
        // bound to when tapped, not on the item bound when the holder was made.
        restoreButton.setOnClickListener(v -> restore(owner, backup));
        deleteButton.setOnClickListener(v -> delete());
    }

    @Override
    public void bind(Object item) {
        backup = (MediaMetadata) item;
        // getPosition is taken as milliseconds since the epoch and formatted with the owner
        // adapter's shared dateFormat.
        dateView.setText(owner.dateFormat.format(new Date(backup.getPosition())));
        // For example, subtitle "1.2" and duration 12 give "1.2 (12)".
        versionView.setText(backup.getSubtitle() + " (" + backup.getDuration() + ")");
        StringBuilder parts = new StringBuilder();
        // The component types are joined with ", ", so two components of types a and b read "a, b"
        // and no components leave the text empty.
        for (Object component : backup.getTags()) {
            if (parts.length() > 0) parts.append(", ");
            parts.append(((FileInfo) component).type());
        }
        // A backup whose file is gone can only be deleted.
        componentsView.setText(backup.isPlayable() ? parts : owner.context.getString(R.string.backup_file_missing));
        restoreButton.setEnabled(backup.isPlayable());
    }

    @Override
    public void unbind() {
        backup = null;
    }

    /** Asks to install the backup through the install sheet. */
    public static void restore(BackupAppDetailsAdapter owner, MediaMetadata backup) {
        // The repository is looked up by the backup's description; its storage turns the stored
        // icon URI into the document URI of the backup file.
        BackupRepository repository = BackupInfo.getInstance(owner.context).findLocation(backup.getDescription());
        Bundle args = new Bundle();
        args.putParcelable("backup_uri", repository.storage.toDocumentUri(backup.getIconUri()));
        args.putLong("timestamp", backup.getPosition());
        BackupRestoreDialogFragment dialog = new BackupRestoreDialogFragment();
        dialog.setArguments(args);
        // The child fragment manager of the adapter's host fragment owns the dialog, so it is tied
        // to that fragment.
        dialog.show(owner.host.getChildFragmentManager(), null);
    }

    /** Removes the backup file and its rows. */
    public void delete() {
        // A local copy is taken because unbind may set the field to null before the posted work
        // runs.
        MediaMetadata item = backup;
        BackupInfo info = BackupInfo.getInstance(owner.context);
        // The file and row removal runs on whatever thread BackupInfo's handler serves, not on the
        // caller's.
        info.handler.post(() -> {
            BackupRepository repository = info.findLocation(item.getDescription());
            Uri file = repository.storage.toDocumentUri(item.getIconUri());
            // The rows below are removed whether or not this delete returns true.
            new File(file.getPath()).delete();
            // Both the backup row and its component rows are keyed by the icon URI's string form.
            repository.dao.deleteBackup(item.getIconUri().toString());
            repository.dao.deleteComponents(item.getIconUri().toString());
            info.notifyChanged(item.getAlbum());
        });
    }
}
