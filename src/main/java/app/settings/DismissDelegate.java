package app.settings;

/** The host of BackupManageAppFragment, which closes it. */
public interface DismissDelegate {
}
