package app.ui.compat;

import androidx.appcompat.widget.Toolbar;

import menu.ExpandableMenuItem;

/**
 * Mode 0 collapses the item reached through toolbar.L and does nothing when either is null. Any
 * other mode calls toolbar.p().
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
                androidx.appcompat.widget.h_2 presenter = toolbar.L;
                ExpandableMenuItem item = presenter == null ? null : presenter.b;
                if (item != null) {
                    item.collapseActionView();
                }
                return;
            default:
                toolbar.p();
                return;
        }
    }
}
