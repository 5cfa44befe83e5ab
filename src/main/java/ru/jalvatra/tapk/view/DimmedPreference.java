package ru.jalvatra.tapk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import k1.z_2;

public class DimmedPreference extends Preference {
    public DimmedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DimmedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    @Override
    public final void l(z_2 holder) {
        super.l(holder);
        // Set on every bind, since a reused row keeps its last alpha. It is 1 when g() is true and
        // 0.45 otherwise.
        holder.itemView.setAlpha(this.g() ? 1f : 0.45f);
    }
}
