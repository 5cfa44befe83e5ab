/*
 * Handles the buttons of the TV receive screen, chosen by mode. Mode 0 hands the received file to
 * MainActivity and closes the screen, mode 1 restarts the receiving server, and any other mode
 * just closes the screen.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.security.SecureRandom;

import app.tv.server.TvWebServer;
import ru.jalvatra.tapk.ui.activities.MainActivity;
import ru.jalvatra.tapk.ui.activities.TvReceiveActivity;

public final class TvReceiveClickHandler implements View.OnClickListener
{
    public final TvReceiveActivity activity;
    public final int mode;

    public TvReceiveClickHandler(TvReceiveActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        int mode = this.mode;
        TvReceiveActivity activity = this.activity;

        switch (mode) {
        case 0:
            File receivedFile = activity.receivedFile;

            // Nothing happens until a regular file has been received. CLEAR_TOP with SINGLE_TOP
            // makes an existing MainActivity in the task receive the intent, instead of a new copy
            // being stacked on top.
            if (receivedFile != null && receivedFile.isFile()) {
                activity.startActivity(new Intent(activity, MainActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .setData(Uri.fromFile(activity.receivedFile))
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();
            }

            return;
        case 1:
            TvWebServer server = activity.server;

            // The old server is closed and the field cleared, so it is released before startServer
            // runs.
            if (server != null) {
                server.close();
                activity.server = null;
            }

            activity.startServer();
            return;
        default:
            activity.finish();
        }
    }
}
