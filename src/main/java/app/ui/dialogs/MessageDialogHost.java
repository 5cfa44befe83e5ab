package app.ui.dialogs;

/** A fragment that shows MessageDialogFragments and hears of their dismissal. */
public interface MessageDialogHost {
}
