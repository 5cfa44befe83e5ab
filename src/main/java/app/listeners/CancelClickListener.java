/*
 * Cancels whichever dialog it is attached to, whichever button was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialog, final int which) { dialog.cancel(); }

}
