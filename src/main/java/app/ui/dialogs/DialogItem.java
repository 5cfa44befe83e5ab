package app.ui.dialogs;

import android.graphics.drawable.Drawable;

/**
 * One row of a single-choice bottom sheet. A row is enabled only when it fits (for example a size
 * limit within the free space) and the caller allows it.
 */
public final class DialogItem {
    public final String title;
    public final String summary;
    /** Handed to the SelectionCallback when the row is picked. */
    public final int value;
    public final boolean enabled;
    public final Drawable icon;

    public DialogItem(String title, String summary, int value, boolean fits, boolean enabled, Drawable icon) {
        this.title = title;
        this.summary = summary;
        this.value = value;
        this.enabled = fits && enabled;
        this.icon = icon;
    }
}
