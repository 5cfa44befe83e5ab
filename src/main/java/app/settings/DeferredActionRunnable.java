/*
 * Runs one of two follow-up actions on an InstallerFragment, chosen by actionType, as a Runnable
 * that can be posted for later.
 */
package app.settings;

public final class DeferredActionRunnable implements Runnable {

    public final InstallerFragment owner;
    public final int actionType;

    public DeferredActionRunnable(InstallerFragment owner, int actionType) {
        this.owner = owner;
        this.actionType = actionType;
    }

    @Override
    public final void run() {
        // Type 0 only refreshes the views. Any other type first clears the pending flag and resets
        // state, then refreshes and clears the status text.
        switch (actionType) {
            case 0:
                this.owner.refreshViews();
                break;
            default:
                InstallerFragment owner = this.owner;
                owner.pending = false;
                owner.resetState();
                owner.refreshViews();
                owner.updateStatus(null);
                break;
        }
    }
}
