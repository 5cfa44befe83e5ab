/*
 * Adds no behaviour to SeekBarPreference: its three constructors pass their arguments straight
 * through, and the three-argument one supplies 0 as the default style resource.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

public class RecentFilesSeekBarPreference extends SeekBarPreference {
    public RecentFilesSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentFilesSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public RecentFilesSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
