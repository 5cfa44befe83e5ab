package dialogstate;

/** The backup sheet's phases: NONE and LOADING show progress, READY the settings, ERROR a message. */
public enum BackupDialogState {
    NONE, LOADING, READY, ERROR
}
