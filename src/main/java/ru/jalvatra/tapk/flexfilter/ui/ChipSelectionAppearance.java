/*
 * Gives a Material chip one background and text colour while it is checked and another otherwise,
 * read from the app's colour resources.
 */
package ru.jalvatra.tapk.flexfilter.ui;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;

import ru.jalvatra.tapk.R;

/**
 * Colours of a filter chip, so that the checked one stands out from the others.
 */
public final class ChipSelectionAppearance {
    private ChipSelectionAppearance() {
    }

    public static void applySelectedColors(Chip chip) {
        Context context = chip.getContext();
        // State lists are matched in order and the empty set matches any state, so the checked
        // entry must come first. Index 0 pairs with the checked colours and index 1 with the
        // unchecked ones.
        int[][] states = {{android.R.attr.state_checked}, {}};
        chip.setChipBackgroundColor(new ColorStateList(states, new int[]{
                ContextCompat.getColor(context, R.color.appinfo_chip_checked),
                ContextCompat.getColor(context, R.color.appinfo_chip_unchecked)}));
        chip.setTextColor(new ColorStateList(states, new int[]{
                ContextCompat.getColor(context, R.color.appinfo_chip_checked_text),
                ContextCompat.getColor(context, R.color.appinfo_chip_unchecked_text)}));
    }
}
