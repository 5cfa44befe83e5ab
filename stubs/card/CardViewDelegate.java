// Smallest declaration of a library internal (CardView's package-private CardViewDelegate) that the
// CardView role of app.common.AppServices compiles against; the app's own jobs never run that role.
package card;

import android.graphics.Rect;

public class CardViewDelegate {
    /** The card's RoundRectDrawable background. */
    public Object drawable;
    /** The CardView itself. */
    public Object cardView;
    /** The padding the card's shadow takes. */
    public final Rect shadowPadding = new Rect();

    public void setPadding(int left, int top, int right, int bottom) {
        shadowPadding.set(left, top, right, bottom);
    }
}
