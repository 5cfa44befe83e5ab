/*
 * Runnable posted by MetadataLoader that copies the loaded title, subtitle and icon from a
 * metadata holder onto one recent-file row's views.
 */
package app.settings;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemBindRunnable implements Runnable {
    /**
     * This must equal the tag on both views; MetadataLoader passes the file path here.
     */
    public final String expectedTag;
    public final TextView titleView;
    public final ImageView iconView;
    public final androidx.emoji2.text.v_2 metadata;
    public final TextView subtitleView;

    public ItemBindRunnable(String expectedTag, TextView titleView, ImageView iconView, androidx.emoji2.text.v_2 metadata, TextView subtitleView) {
        this.expectedTag = expectedTag;
        this.titleView = titleView;
        this.iconView = iconView;
        this.metadata = metadata;
        this.subtitleView = subtitleView;
    }

    @Override
    public final void run() {
        // Only bind if the views still show the same item
        if (this.expectedTag.equals(this.titleView.getTag()) && this.expectedTag.equals(this.iconView.getTag())) {
            androidx.emoji2.text.v_2 metadata = this.metadata;
            String title = (String) metadata.b;
            String subtitle = (String) metadata.c;
            this.titleView.setText(title);
            TextView subtitleView = this.subtitleView;
            subtitleView.setText(subtitle);
            // 8 and 0 are View.GONE and View.VISIBLE, so an empty subtitle collapses its space in
            // the row.
            subtitleView.setVisibility(subtitle.isEmpty() ? 8 : 0);
            Drawable icon = (Drawable) metadata.d;
            // A null icon leaves whatever image the view already shows.
            if (icon != null) {
                this.iconView.setImageDrawable(icon);
            }
        }
    }
}
