/*
 * Draws a circle split into four coloured quadrants, with a thin translucent dark ring on its
 * edge. create takes the four colours from theme attributes, falling back to fixed colours when an
 * attribute does not resolve. Alpha and the colour filter are stored and applied to the shared
 * Paint on each draw.
 */
package app.jalnorix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.bumptech.glide.e_2;

import ru.jalvatra.tapk.R;

public final class CircleIconDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();
    public final int colorTopLeft;
    public final int colorTopRight;
    public final int colorBottomLeft;
    public final int colorBottomRight;
    public int alpha = 255;
    public ColorFilter colorFilter;

    public CircleIconDrawable(int colorTopLeft, int colorTopRight, int colorBottomLeft, int colorBottomRight) {
        this.colorTopLeft = colorTopLeft;
        this.colorTopRight = colorTopRight;
        this.colorBottomLeft = colorBottomLeft;
        this.colorBottomRight = colorBottomRight;
    }

    /**
     * The context is wrapped in the style returned by e_2.getThemeStyle, so the colours come from
     * that theme and not from the caller's.
     */
    public static CircleIconDrawable create(Context context, int theme) {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, e_2.getThemeStyle(context, theme));
        return new CircleIconDrawable(
                resolveColor(themedContext, android.R.attr.windowBackground, Color.WHITE),
                resolveColor(themedContext, android.R.attr.textColorSecondary, Color.DKGRAY),
                resolveColor(themedContext, android.R.attr.colorAccent, Color.BLUE),
                resolveColor(themedContext, R.attr.headColor, Color.BLACK)
        );
    }

    /**
     * A reference to a resource is loaded through e_2.getColor, with any failure giving the
     * default. An inline colour value is returned directly, and any other type, such as a
     * dimension, gives the default.
     */
    public static int resolveColor(ContextThemeWrapper context, int attrResId, int defaultColor) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrResId, value, true)) return defaultColor;
        if (value.resourceId != 0) {
            try {
                return e_2.getColor(context, value.resourceId);
            } catch (Exception e) {
                return defaultColor;
            }
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return defaultColor;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Uses a square of the shorter side centred in the bounds; bounds of 100 by 60 give size
        // 60 and shift left by 20.
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.left + (bounds.width() - size) / 2F;
        float top = bounds.top + (bounds.height() - size) / 2F;
        float right = left + size;
        float bottom = top + size;
        float centerX = left + size / 2F;
        float centerY = top + size / 2F;

        clipPath.reset();
        clipPath.addCircle(centerX, centerY, size / 2F, Path.Direction.CW);

        // The circular clip lies between save and restore so it shapes only the quadrants and not
        // the ring drawn after.
        canvas.save();
        canvas.clipPath(clipPath);
        fillQuadrant(canvas, colorTopLeft, left, top, centerX, centerY);
        fillQuadrant(canvas, colorTopRight, centerX, top, right, centerY);
        fillQuadrant(canvas, colorBottomLeft, left, centerY, centerX, bottom);
        fillQuadrant(canvas, colorBottomRight, centerX, centerY, right, bottom);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is a twentieth of the size with a floor of 1, so size 60 gives 3.
        paint.setStrokeWidth(Math.max(1F, size / 20F));
        // At full drawable alpha, the ring's alpha is round(255 * 0.18) = 46.
        paint.setColor(Color.argb(Math.round(alpha * 0.18F), 0, 0, 0));
        paint.setColorFilter(colorFilter);
        // The radius is reduced by half the stroke so the whole ring stays inside the bounds.
        canvas.drawCircle(centerX, centerY, size / 2F - paint.getStrokeWidth() / 2F, paint);
        // fillQuadrant never sets the style, so it is reset to fill here for the next draw.
        paint.setStyle(Paint.Style.FILL);
    }

    public void fillQuadrant(Canvas canvas, int color, float left, float top, float right, float bottom) {
        paint.setColor(color);
        // Combines the colour's own alpha with the drawable's: a colour of alpha 128 at drawable
        // alpha 128 gives round(128 * 128 / 255) = 64.
        paint.setAlpha(Math.round(alpha * Color.alpha(color) / 255F));
        paint.setColorFilter(colorFilter);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
