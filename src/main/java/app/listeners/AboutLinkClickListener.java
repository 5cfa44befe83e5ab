/*
 * Opens one of four web links from the about screen, chosen by the action code fixed at
 * construction: 0 the translation link, 1 the license, 2 the policy, and any other code the source
 * link. Each link is read from string resources at click time and passed to AndroidUtils.openLink
 * with the view stored at construction, not the clicked view.
 */
package app.listeners;

import android.view.View;

import app.jalnorix.AndroidUtils;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.AboutActivity;

public final class AboutLinkClickListener implements View.OnClickListener {

    public final AboutActivity activity;
    public final int action;
    public final View view;

    public AboutLinkClickListener(final AboutActivity activity, final View view, final int action) {
        this.action = action;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(final View view) {
        switch (this.action) {
            case 0: {
                final AboutActivity activity = this.activity;
                AndroidUtils.openLink(activity, this.view, activity.getString(R.string.about_translate_link), true);
                break;
            }
            case 1: {
                final AboutActivity activity = this.activity;
                AndroidUtils.openLink(activity, this.view, activity.getString(R.string.about_license_link), true);
                break;
            }
            case 2: {
                final AboutActivity activity = this.activity;
                AndroidUtils.openLink(activity, this.view, activity.getString(R.string.about_policy_link), true);
                break;
            }
            default: {
                final AboutActivity activity = this.activity;
                AndroidUtils.openLink(activity, this.view, activity.getString(R.string.about_source_link), true);
            }
        }
    }

}
