package installer;

import android.view.View;

import app.listeners.TaskRunnable2;
import app.settings.SessionAdapter;
import installstate.InstallLogEntry;

/**
 * Hide button of a finished row of the installer tab's session list.
 */
public final class InstallerSessionCallback implements View.OnClickListener {
    public final SessionAdapter owner;
    public final InstallLogEntry entry;

    public InstallerSessionCallback(SessionAdapter owner, InstallLogEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        new TaskRunnable2(this, 5, entry).run();
    }
}
