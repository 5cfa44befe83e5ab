/*
 * Builds one row of the updates list. bind inflates the apklist_item layout, keeps its child views
 * in fields, and fills them from an UpdateItem. It shows warning and beta markers, dims inactive
 * items, and gives the download button an UpdateMenuListener whose mode follows the item's active
 * flag. It also wires the row container to AppInfoClickListener and loads the icon with Glide.
 * bind returns the inflated view without attaching it to this FrameLayout, which serves as owner
 * and context source for the listeners.
 */
package app.listeners;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.updates.UpdateItem;
import ru.jalvatra.tapk.R;

public final class UpdateItemView extends FrameLayout {

    public final androidx.fragment.app.FragmentActivity fragmentManager;
    public final UpdatesFragment adapter;
    public TextView codenameView;
    public ImageView logoView;

    public TextView versionView;
    public TextView oldVersionView;
    public TextView nameView;
    public LinearLayout updatesContainer;

    /**
     * The FragmentActivity is kept so UpdateMenuListener can use it as the context of its popup
     * menus.
     */
    public UpdateItemView(UpdatesFragment adapter, Context context, androidx.fragment.app.FragmentActivity fragmentManager) {
        super(context);
        this.adapter = adapter;
        this.fragmentManager = fragmentManager;

        if (context == null) {
            this.getContext().getApplicationContext();
        }
    }

    public View bind(UpdateItem item) {
        // With a null parent the row is returned detached, and the XML root's layout_ attributes
        // are not applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.apklist_item, null);

        if (view != null) {
            // These fields are overwritten on each bind, so they refer to the most recently bound
            // row.
            updatesContainer = view.findViewById(R.id.container_app_updates);
            nameView = view.findViewById(R.id.appname);
            codenameView = view.findViewById(R.id.appcodename);
            versionView = view.findViewById(R.id.versions);
            oldVersionView = view.findViewById(R.id.versions_old);
            logoView = view.findViewById(R.id.logo);

            view.findViewById(R.id.download);
        }

        boolean warning = item.hasWarning;
        var newVersion = item.newVersion;
        var oldVersion = item.oldVersion;

        if (warning) {
            view.findViewById(R.id.warning_button).setVisibility(View.VISIBLE);
        }

        if (item.beta) {
            view.findViewById(R.id.beta_button).setVisibility(View.VISIBLE);
        }

        // Inactive items get mode 0, which opens the alternate menu; active items get mode 1.
        if (!item.active) {
            view.setAlpha(0.3f);
            view.findViewById(R.id.download).setOnClickListener(new UpdateMenuListener(this, item, 0));
        } else {
            view.findViewById(R.id.download).setOnClickListener(new UpdateMenuListener(this, item, 1));
        }

        updatesContainer.setOnClickListener(new AppInfoClickListener(this, view, item));
        
        nameView.setText(item.name);
        // Matching version names get their codes appended so the two lines differ. Example: both
        // "1.2" with codes 12 and 10 show "1.2 (12)" and a struck-through "1.2 (10)". Otherwise
        // only the names show, with the old one struck through.
        if (oldVersion.equals(newVersion)) {
            versionView.setText(Html.fromHtml(newVersion + " (" + item.versionCode + ")"));
            oldVersionView.setText(Html.fromHtml("<s>" + oldVersion + " (" + item.oldVersionCode + ")</s>"));
        } else {
            oldVersionView.setText(Html.fromHtml("<s>" + oldVersion + "</s>"));
            versionView.setText(Html.fromHtml(newVersion));
        }
        
        codenameView.setText(item.codename);
        String iconURL = item.iconUrl;
        // A null or empty URL uses the bundled launcher icon directly. Otherwise Glide uses that
        // same icon as placeholder and on error.
        if (iconURL == null || iconURL.isEmpty()) {
            logoView.setImageResource(R.drawable.ic_launcher_playstore);
        } else {
            // Loading through the application context ties the Glide request to the app's lifetime
            // rather than this view's.
            Context ctx = getContext().getApplicationContext();
            Glide.with(ctx).load(iconURL).placeholder(R.drawable.ic_launcher_playstore).error(R.drawable.ic_launcher_playstore).into(logoView);
        }

        return view;
    }
}
