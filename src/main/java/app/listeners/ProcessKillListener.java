/*
 * Dialog button handler that ends this app's own process in mode 0. Any other mode does nothing
 * inside the handler.
 */
package app.listeners;

public final class ProcessKillListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;

    public ProcessKillListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        switch (mode) {
            case 0 -> {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            default -> {
                // Only closes the dialog.
            }
        }
    }
}
