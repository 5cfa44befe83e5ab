// Smallest declaration of a library internal (CardView's package-private RoundRectDrawable) that the
// CardView role of app.common.AppServices compiles against; the app's own jobs never run that role.
// Fields are named as that caller names them.
package card;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {
    public float radius;
    public float shadowSize;
    public boolean compatPadding;
    public boolean preventOverlap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boundsF = new RectF();

    /** Insets the drawn card by the shadow padding when compat padding is on; null means the current bounds. */
    public void updateBounds(Rect bounds) {
        if (bounds == null) bounds = getBounds();
        boundsF.set(bounds);
        if (compatPadding) {
            boundsF.inset((float) Math.ceil(ShadowMath.calculateHorizontalPadding(radius, shadowSize, preventOverlap)),
                    (float) Math.ceil(ShadowMath.calculateVerticalPadding(radius, shadowSize, preventOverlap)));
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(boundsF, shadowSize, shadowSize, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
