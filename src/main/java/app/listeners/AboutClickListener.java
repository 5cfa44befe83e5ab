/*
 * Handles taps on the about screen, with the action code fixed at construction choosing the
 * response. Codes 0, 1 and 4 open the change log, 3 opens the system info screen, and any other
 * code except 2 presses back through the activity's dispatcher. Code 2 counts logo taps using the
 * activity's logoIndex, logoAnimating and logoAnimator fields, which this listener shares with the
 * activity.
 */
package app.listeners;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.AboutActivity;
import ru.jalvatra.tapk.ui.activities.info.AboutSystemActivity;
import ru.jalvatra.tapk.ui.activities.info.ChangeLogActivity;

public final class AboutClickListener implements View.OnClickListener {

    public final AboutActivity activity;
    /**
     * Chosen once per instance; any value outside 0 to 4 falls to the back-press branch.
     */
    public final int action;

    public AboutClickListener(final AboutActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        switch (this.action) {
            case 0: {
                final AboutActivity activity = this.activity;
                activity.startActivity(new Intent(activity, ChangeLogActivity.class));
                break;
            }
            case 1: {
                final AboutActivity activity = this.activity;
                activity.startActivity(new Intent(activity, ChangeLogActivity.class));
                break;
            }
            case 2: {
                final AboutActivity activity = this.activity;
                // Once the shake starts, logoAnimating is true and this listener never clears it,
                // so later taps do nothing. Before that each tap raises logoIndex: starting from
                // 0, taps one to nine call showRandomLogo, and the tenth reaches 10 and starts the
                // shake.
                if (!activity.logoAnimating) {
                    if (++activity.logoIndex < 10) {
                        activity.showRandomLogo();
                    } else {
                        activity.logoAnimating = true;
                        final ImageView logo = (ImageView) activity.findViewById(R.id.iv_about_logo);
                        logo.setImageResource(R.drawable.icon_f_about_angry);
                        // Each track starts and ends at 0, so every RESTART repeat continues
                        // without a jump; the periods of 90, 110 and 130 ms differ, so the tracks
                        // drift out of phase.
                        final ObjectAnimator x = ObjectAnimator.ofFloat(logo, View.TRANSLATION_X, 0f, -1.4f, 1.4f, -1.2f, 1.2f, 0f);
                        x.setDuration(90L); x.setRepeatCount(ObjectAnimator.INFINITE); x.setRepeatMode(ObjectAnimator.RESTART);
                        final ObjectAnimator y = ObjectAnimator.ofFloat(logo, View.TRANSLATION_Y, 0f, 0.8f, -0.8f, 0.6f, -0.6f, 0f);
                        y.setDuration(110L); y.setRepeatCount(ObjectAnimator.INFINITE); y.setRepeatMode(ObjectAnimator.RESTART);
                        final ObjectAnimator rot = ObjectAnimator.ofFloat(logo, View.ROTATION, 0f, -1.1f, 1.1f, -0.8f, 0.8f, 0f);
                        rot.setDuration(130L); rot.setRepeatCount(ObjectAnimator.INFINITE); rot.setRepeatMode(ObjectAnimator.RESTART);
                        final AnimatorSet set = new AnimatorSet();
                        set.playTogether(x, y, rot);
                        set.start();
                        // The set repeats forever, and this reference is the only handle to it
                        // after the listener returns.
                        activity.logoAnimator = set;
                    }
                }
                break;
            }
            case 3: {
                final AboutActivity activity = this.activity;
                activity.startActivity(new Intent(activity, AboutSystemActivity.class));
                break;
            }
            case 4: {
                final AboutActivity activity = this.activity;
                activity.startActivity(new Intent(activity, ChangeLogActivity.class));
                break;
            }
            default: { // back pressed
                final AboutActivity activity = this.activity;
                activity.getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

}
