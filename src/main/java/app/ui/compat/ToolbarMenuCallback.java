/*
 * Menu callback bound to one Toolbar. Item clicks are never consumed. On close, the closed menu is
 * passed to provider.a.s for each provider in toolbar.G.c, unless toolbar.a.t is non-null and its
 * h() returns true.
 */
package app.ui.compat;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.CopyOnWriteArrayList;

import menu.MenuModel;
import menu.MenuModelCallback;

public final class ToolbarMenuCallback implements ItemAdapter, MenuModelCallback {

    public final Toolbar toolbar;

    public ToolbarMenuCallback(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuModel menu, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onMenuClosed(MenuModel menu) {
        Toolbar toolbar = this.toolbar;
        androidx.appcompat.widget.a_2 menuPresenter = toolbar.a.t;
        if (menuPresenter == null || !menuPresenter.h()) {
            // A CopyOnWriteArrayList is iterated over a snapshot, so providers added or removed
            // during the loop cause no exception.
            for (androidx.fragment.app.t0_2 provider : (CopyOnWriteArrayList<androidx.fragment.app.t0_2>) toolbar.G.c) {
                provider.a.s(menu);
            }
        }
    }
}
