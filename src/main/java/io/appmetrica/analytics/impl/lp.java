package io.appmetrica.analytics.impl;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The app's insets listener for a bottom navigation bar: the bar keeps its own padding and gets
 * the system bars' bottom inset below its items. kind 3 is the only kind the screens use.
 */
public final class lp implements OnApplyWindowInsetsListener {
    public final int kind;

    public lp(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), insets.bottom);
        return windowInsets;
    }
}
