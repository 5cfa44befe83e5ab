/*
 * Animates labelView by showing a growing or shrinking prefix of the fixed text "RASHBOX " as the
 * animator's integer changes; for example, 3 shows RAS. When the value reaches 0 and hideOnEnd is
 * 0, the label is also set to GONE.
 */
package app.settings;

import android.animation.ValueAnimator;
import android.view.View;

public final class TextAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final InstallerFragment fragment;
    public final int hideOnEnd;

    public TextAnimListener(InstallerFragment installerFragment, int hideOnEnd) {
        this.fragment = installerFragment;
        this.hideOnEnd = hideOnEnd;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        InstallerFragment installerFragment = this.fragment;
        installerFragment.getClass();
        int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        // The animated value must stay within 0 to 8, the text length, or substring throws.
        installerFragment.labelView.setText("RASHBOX ".substring(0, intValue));
        if (intValue == 0 && this.hideOnEnd == 0) {
            installerFragment.labelView.setVisibility(View.GONE);
        }
    }
}
