// Smallest declaration of a library internal (a Material CarouselLayoutManager method) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package com.google.android.material.carousel;

public final class CarouselSupport {
    public static void o0(CarouselLayoutManager manager) {
    }
}
