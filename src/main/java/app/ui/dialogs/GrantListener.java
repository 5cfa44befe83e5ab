package app.ui.dialogs;

/**
 * Marks the host (parent fragment or activity) that is told when the grant dialog's permission is granted.
 */
public interface GrantListener {
    void onGranted();
}
