/*
 * Shows the About screen: the app name with a fixed version, a build label, click handlers for the
 * texts, logo and link buttons, and a logo drawn at random from nine drawables. The logo is chosen
 * once per onCreate by showRandomLogo, which the logo's own click listener can reach through the
 * activity it is given. If logoAnimator has been set, it is cancelled in onDestroy.
 */
package ru.jalvatra.tapk.ui.activities;

import android.animation.AnimatorSet;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.jalnorix.AppPreferences;
import app.listeners.AboutClickListener;
import app.listeners.AboutLinkClickListener;
import app.listeners.ReportActivity;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Random;

import ru.jalvatra.tapk.R;

public class AboutActivity extends ReportActivity {
    /**
     * showRandomLogo indexes this array directly, so adding an entry widens the random range with
     * no other change.
     */
    public final int[] logoDrawables = {
            R.drawable.icon_f_about_blink,
            R.drawable.icon_f_about_wink,
            R.drawable.icon_f_about_look,
            R.drawable.icon_f_about_antennas,
            R.drawable.icon_f_about_bounce,
            R.drawable.icon_f_about_color,
            R.drawable.icon_f_about_shine,
            R.drawable.icon_f_about_react,
            R.drawable.icon_f_about_tease,
    };
    private static final int LOGO_INITIAL_INDEX = 0;
    public int logoIndex = LOGO_INITIAL_INDEX;
    public AnimatorSet logoAnimator;
    public boolean logoAnimating = false;
    public final Random random = new Random();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppPreferences.getInstance(this);
        View root = findViewById(android.R.id.content);

        TextView text = findViewById(R.id.tv_about_app1);
        LinearLayout text2 = findViewById(R.id.tv_about_app2);
        TextView textbuild = findViewById(R.id.tv_about_build);

        // Example: the first text reads the app_name_full string, a space, then 1.9.3.
        String version = "1.9.3";
        String buildText = getString(R.string.app_name_full) + " " + version;
        text.setText(buildText);

        textbuild.setText("build 7592");

        // Each listener gets this activity and an index, with indices 0 to 5 used here and 0 to 3
        // for the link listener. The link listener also receives the content root view.
        text.setOnClickListener(new AboutClickListener(this, 0));
        text2.setOnClickListener(new AboutClickListener(this, 1));
        findViewById(R.id.iv_about_logo).setOnClickListener(new AboutClickListener(this, 2));
        showRandomLogo();

        findViewById(R.id.button_about_licenses).setOnClickListener(new AboutLinkClickListener(this, root, 0));
        findViewById(R.id.about_license).setOnClickListener(new AboutLinkClickListener(this, root, 1));
        findViewById(R.id.about_policy).setOnClickListener(new AboutLinkClickListener(this, root, 2));
        findViewById(R.id.button_about_source).setOnClickListener(new AboutLinkClickListener(this, root, 3));
        findViewById(R.id.button_about_system).setOnClickListener(new AboutClickListener(this, 3));
        findViewById(R.id.button_about_changelog).setOnClickListener(new AboutClickListener(this, 4));
        findViewById(R.id.back).setOnClickListener(new AboutClickListener(this, 5));
    }

    @Override
    public final void onDestroy() {
        if (logoAnimator != null) logoAnimator.cancel();
        super.onDestroy();
    }

    public final void showRandomLogo() {
        ImageView logo = findViewById(R.id.iv_about_logo);
        // nextInt(length) returns 0 to length-1, so with nine entries any index from 0 to 8; the
        // same logo can repeat across visits.
        int index = random.nextInt(logoDrawables.length);
        // getDrawable may return null, in which case the image view is left unchanged.
        Drawable d = AppCompatResources.getDrawable(this, logoDrawables[index]);
        if (d != null) {
            logo.setImageDrawable(d);
            // Only animated drawables are started; a static one is just shown.
            if (d instanceof Animatable) ((Animatable) d).start();
        }
    }
}
