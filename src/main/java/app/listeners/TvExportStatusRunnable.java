/*
 * Updates a TvExportActivity's status from a Runnable, so the change can be posted to the UI
 * thread: action 0 shows the saved text, 1 shows the save-error text and focuses the share button,
 * and any other value calls refreshUi.
 */
package app.listeners;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.TvExportActivity;

public final class TvExportStatusRunnable implements Runnable
{
    public final int action;
    public final TvExportActivity activity;

    public TvExportStatusRunnable(final TvExportActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                // Each branch does nothing once the activity is finishing, so a late post never
                // touches views of an activity being torn down.
                if (!this.activity.isFinishing()) {
                    this.activity.statusText.setText(R.string.tv_export_saved);
                    break;
                }
                break;
            }
            case 1: {
                if (!this.activity.isFinishing()) {
                    this.activity.statusText.setText(R.string.tv_export_save_error);
                    this.activity.shareButton.requestFocus();
                    break;
                }
                break;
            }
            default: {
                if (!this.activity.isFinishing()) {
                    this.activity.refreshUi();
                    break;
                }
                break;
            }
        }
    }
}
