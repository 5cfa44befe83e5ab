package app.ui.compat;

import androidx.appcompat.widget.Toolbar;

/**
 * Mode 0 collapses the toolbar's expanded action view, if there is one. Any other mode calls
 * toolbar.invalidateMenu().
 */
public final class ToolbarCollapseTask implements Runnable {

    public final int mode;
    public final Toolbar toolbar;

    public ToolbarCollapseTask(Toolbar toolbar, int i) {
        this.mode = i;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                toolbar.collapseActionView();
                return;
            default:
                toolbar.invalidateMenu();
                return;
        }
    }
}
