package backup;

/** Told when the backup folder changes. */
public interface BackupDirectoryListener {
    void onBackupChanged();
}
