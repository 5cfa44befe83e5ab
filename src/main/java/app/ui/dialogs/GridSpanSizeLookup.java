/*
 * Gives each grid item a span of 2 when the adapter reports it as full span and 1 otherwise. Type
 * 0 queries an InstallerAdapter directly, and any other type reaches the adapter through an
 * UpdateDialog, so the delegate must match its type or the cast throws.
 */
package app.ui.dialogs;

import androidx.recyclerview.widget.GridLayoutManager;

import app.installer.ui.InstallerAdapter;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final int type;
    public final Object delegate;

    public GridSpanSizeLookup(int type, Object delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    @Override
    public final int getSpanSize(int position) {
        switch (this.type) {
            case 0:
                if (((InstallerAdapter) this.delegate).isFullSpan(position)) {
                    return 2;
                } else {
                    return 1;
                }
            default:
                if (((UpdateDialog) this.delegate).adapter.isFullSpan(position)) {
                    return 2;
                } else {
                    return 1;
                }
        }
    }
}
