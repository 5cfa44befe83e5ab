// Smallest declaration of a library internal (the package-private padding math of CardView's
// RoundRectDrawableWithShadow) that the CardView role of app.common.AppServices compiles against.
// The shadow reaches one and a half times further below the card than beside it; with corner
// overlap prevented, the part of a rounded corner outside its 45-degree chord is added too.
package card;

public final class ShadowMath {
    private static final double COS_45 = Math.cos(Math.toRadians(45));

    public static float calculateHorizontalPadding(float shadow, float corner, boolean forCorners) {
        return forCorners ? (float) (shadow + (1 - COS_45) * corner) : shadow;
    }

    public static float calculateVerticalPadding(float shadow, float corner, boolean forCorners) {
        return forCorners ? (float) (shadow * 1.5f + (1 - COS_45) * corner) : shadow * 1.5f;
    }
}
