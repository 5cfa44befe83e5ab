/*
 * SeekBar that hands tick-mark work to a SeekBarTintHelper. The constructor checks the AppCompat
 * theme and loads the helper from attributes. Drawing, state changes and state jumps are then
 * forwarded to the helper's tick drawable.
 */
package app.ui.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import ru.jalvatra.tapk.R;

public class TintedSeekBar extends SeekBar {

    public final SeekBarTintHelper helper;

    public TintedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.seekBarStyle);
        androidx.appcompat.widget.ThemeUtils.checkAppCompatTheme(this, getContext());

        helper = new SeekBarTintHelper(this);
        helper.loadFromAttributes(attrs, R.attr.seekBarStyle);
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ticks are drawn after the normal bar so they appear on top of it.
        helper.drawTick(canvas);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        SeekBarTintHelper helper = this.helper;
        View view = helper.view;
        Drawable tickMark = helper.tickMark;
        // setState returns true only when the drawable's appearance changed, so a redraw is
        // requested only then.
        if (tickMark != null && tickMark.isStateful() && tickMark.setState(view.getDrawableState())) {
            view.invalidateDrawable(tickMark);
        }
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable tickMark = helper.tickMark;
        if (tickMark != null) {
            // Skips any state-change animation so the tick shows its final state at once.
            tickMark.jumpToCurrentState();
        }
    }
}
