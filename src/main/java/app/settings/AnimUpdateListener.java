/*
 * Applies each frame of a ValueAnimator to one of four targets picked by the type code, with owner
 * and payload cast to whatever that branch needs. Type 0 drives the installer content view's
 * height, and 1 redraws a badge drawable. Type 2 pushes the animated float into the app bar's
 * drawables and blends search bar colors, and any other type moves the right edge of a clip
 * rectangle. The casts assume the animator emits Integer values for 0 and the default and Float
 * for 2; a mismatch throws ClassCastException.
 */
package app.settings;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar;

import java.util.Iterator;

import util.ExceptionFactory;

public final class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final Object owner;
    public final Object payload;

    public AnimUpdateListener(Object owner, int type, Object payload) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int type = this.type;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (type) {
            case 0: {
                InstallerFragment installerFragment = (InstallerFragment) owner;
                ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) payload;
                installerFragment.getClass();
                // The same LayoutParams object is changed on every frame and set again, which
                // makes the content view lay out with the new height.
                layoutParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                installerFragment.contentView.setLayoutParams(layoutParams);
                return;
            }
            case 1: {
                w4.m_2 badgeDrawable = (w4.m_2) owner;
                w4.e_2 badgeState = (w4.e_2) payload;
                badgeDrawable.getClass();
                // The redraw is skipped unless all three conditions hold, so a hidden badge does
                // not invalidate on every frame.
                if (badgeState.b(true) && badgeState.m != 0 && badgeDrawable.isVisible()) {
                    badgeDrawable.invalidateSelf();
                    return;
                }
                return;
            }
            case 2: {
                AppBarLayout appBarLayout = (AppBarLayout) owner;
                b5.j_2 shapeDrawable = (b5.j_2) payload;
                int styleRes = AppBarLayout.B;
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // The value goes to the payload drawable, and also to the app bar background when
                // that background has the same type.
                shapeDrawable.q(floatValue);
                Drawable drawable = appBarLayout.x;
                if (drawable instanceof b5.j_2) {
                    ((b5.j_2) drawable).q(floatValue);
                }
                Iterator listeners = appBarLayout.r.iterator();
                if (listeners.hasNext()) {
                    throw ExceptionFactory.create(listeners);
                }
                Iterator searchBarListeners = appBarLayout.s.iterator();
                while (searchBarListeners.hasNext()) {
                    z4.a_2 searchBarHolder = (z4.a_2) searchBarListeners.next();
                    // The animated value divided by appBarLayout.z is the blend fraction passed to
                    // d_2.E; for example, 4 over 8 gives 0.5. A search bar whose W is null keeps
                    // its current color.
                    float f = floatValue / appBarLayout.z;
                    SearchBar searchBar = searchBarHolder.a;
                    ColorStateList colorStateList = searchBar.W;
                    if (colorStateList != null) {
                        searchBar.l0.r(ColorStateList.valueOf(com.bumptech.glide.d_2.E(searchBar.U, colorStateList.getDefaultColor(), f)));
                    }
                }
                return;
            }
            default: {
                z4.l_2 clipHost = (z4.l_2) owner;
                Rect rect = (Rect) payload;
                clipHost.getClass();
                // Only the right edge moves, so with a left edge of 0 and values rising toward the
                // width, the clip reveals the view from left to right.
                rect.right = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                clipHost.j.setClipBounds(rect);
                return;
            }
        }
    }
}
