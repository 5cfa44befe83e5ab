/*
 * Toggles the collapsible app-info panel. The current visibility of content decides the new state,
 * the arrow turns to match, and the choice is written to the preferences. The panel is filled only
 * when it opens, and only once the holder's owner has data.
 */
package app.installer.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Kind 0 folds or unfolds the app-info panel of the per-app header, keeps the choice in
 * "show_app_info" and fills the panel when it opens.
 */
public final class AppInfoToggleListener implements View.OnClickListener {
    public final AppDetailsViewHolder holder;
    public final LinearLayout content;
    public final LinearLayout header;
    public final ImageView arrow;
    public final SharedPreferences preferences;
    public final int kind;

    public AppInfoToggleListener(AppDetailsViewHolder holder, LinearLayout content, LinearLayout header,
                                 ImageView arrow, SharedPreferences preferences, int kind) {
        this.holder = holder;
        this.content = content;
        this.header = header;
        this.arrow = arrow;
        this.preferences = preferences;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Anything other than VISIBLE, such as GONE or INVISIBLE, counts as closed, so the click
        // opens the panel.
        boolean expand = content.getVisibility() != View.VISIBLE;
        content.setVisibility(expand ? View.VISIBLE : View.GONE);
        // Turning the arrow by 180 degrees points it the other way while the panel is open.
        arrow.setRotation(expand ? 180f : 0f);
        // apply writes the preference in the background, so the tap does not wait for storage.
        preferences.edit().putBoolean("show_app_info", expand).apply();
        if (expand && holder.owner.data != null) {
            holder.loadPackageInfo(holder.owner.data.app);
        }
    }
}
