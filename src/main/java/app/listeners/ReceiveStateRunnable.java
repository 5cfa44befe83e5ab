/*
 * Applies one step of a TV receive transfer to the TvReceiveActivity cast from holder.b, chosen by
 * kind. Kind 0 resets the screen to receiving at zero progress, kind 1 ends the progress display,
 * and any other kind shows a start error. Kind 1 and the default first check that the activity is
 * not finishing and still has a server, so a result arriving after the screen closed or the server
 * was cleared changes nothing.
 */
package app.listeners;

import android.view.View;

import androidx.lifecycle.f0_2;

import java.io.File;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.TvReceiveActivity;

public final class ReceiveStateRunnable implements Runnable
{
    public final f0_2 holder;
    public final int kind;

    public ReceiveStateRunnable(f0_2 holder, int kind)
    {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        int kind = this.kind;
        f0_2 holder = this.holder;

        switch (kind) {
        case 0:
            TvReceiveActivity activity1 = (TvReceiveActivity) (holder.b);

            // Kind 0 has no such check. It hides the install button and shows 0 in the receiving
            // text; later progress comes from UiUpdateRunnable kind 0.
            activity1.progressIndicator.setProgress(0);
            activity1.progressIndicator.setVisibility(View.VISIBLE);
            activity1.statusView.setText(activity1.getString(R.string.tv_receive_receiving_progress, 0));
            activity1.installButton.setVisibility(View.GONE);
            return;
        case 1:
            TvReceiveActivity activity = (TvReceiveActivity) holder.b;

            if (!activity.isFinishing() && activity.server != null) {
                activity.progressIndicator.setVisibility(View.GONE);
                File receivedFile = activity.receivedFile;

                // Success is judged only by the received file existing as a regular file.
                // Otherwise the status shows the upload error text.
                if (receivedFile != null && receivedFile.isFile()) {
                    activity.updateButtons();
                    return;
                } else {
                    activity.statusView.setText(R.string.tv_web_upload_error);
                    return;
                }
            } else {
                return;
            }
        default:
            TvReceiveActivity activity2 = (TvReceiveActivity) holder.b;

            if (!activity2.isFinishing() && activity2.server != null) {
                activity2.showError(R.string.tv_receive_start_error);
                return;
            }
        }
    }
}
