// Smallest declaration of a library internal (appcompat's package-private AppCompatSeekBarHelper,
// which reads and draws a seek bar's tick mark) that the merged library code in
// app.ui.compat.TintedSeekBar uses; nothing in the app uses that class.
package app.ui.compat;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import ru.jalvatra.tapk.R;

public final class SeekBarTintHelper {
    public final SeekBar view;
    public Drawable tickMark;

    public SeekBarTintHelper(SeekBar view) {
        this.view = view;
    }

    /** Reads the tick mark and its tint from the view's attributes. */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.AppCompatSeekBar, defStyleAttr, 0);
        try {
            Drawable tick = a.getDrawable(R.styleable.AppCompatSeekBar_tickMark);
            if (tick != null) {
                tick = tick.mutate();
                if (a.hasValue(R.styleable.AppCompatSeekBar_tickMarkTint)) {
                    tick.setTintList(a.getColorStateList(R.styleable.AppCompatSeekBar_tickMarkTint));
                }
                tick.setCallback(view);
                tick.setLayoutDirection(view.getLayoutDirection());
                if (tick.isStateful()) {
                    tick.setState(view.getDrawableState());
                }
            }
            tickMark = tick;
        } finally {
            a.recycle();
        }
        view.invalidate();
    }

    /** Draws the tick mark at every step of the bar, from its left padding to its right one. */
    public void drawTick(Canvas canvas) {
        int steps = view.getMax() - view.getMin();
        if (tickMark == null || steps <= 1) {
            return;
        }
        int halfWidth = Math.max(tickMark.getIntrinsicWidth() / 2, 1);
        int halfHeight = Math.max(tickMark.getIntrinsicHeight() / 2, 1);
        tickMark.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        float spacing = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / (float) steps;
        int saved = canvas.save();
        canvas.translate(view.getPaddingLeft(), view.getHeight() / 2f);
        for (int i = 0; i <= steps; i++) {
            tickMark.draw(canvas);
            canvas.translate(spacing, 0);
        }
        canvas.restoreToCount(saved);
    }
}
