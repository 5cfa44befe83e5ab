/*
 * One sort key of a SortFilterConfig, with its ascending flag and a switch that allows or forbids
 * turning the direction. It keeps its config so that setSelected can walk the config's live option
 * list and clear every key before marking itself. This keeps at most one key selected.
 */
package ru.jalvatra.tapk.flexfilter.builtin.filter.sort;

import java.io.Serializable;

/**
 * A sort key with its direction. Selecting it deselects the other keys of its filter.
 */
public class SortFilterConfigOption implements Serializable {
    private final SortFilterConfig mConfig;
    private final String mId;
    private final String mName;
    /**
     * Package-private, and written directly by setSelected on sibling keys.
     */
    boolean mSelected;
    /**
     * A new key starts ascending, with direction changes allowed.
     */
    private boolean mAscending = true;
    private boolean mSortDirectionChangeEnabled = true;

    public SortFilterConfigOption(SortFilterConfig config, String id, String name) {
        mConfig = config;
        mId = id;
        mName = name;
    }

    public String id() {
        return mId;
    }

    public String name() {
        return mName;
    }

    public boolean selected() {
        return mSelected;
    }

    public void setSelected() {
        // This loop clears this key too, and the next line marks it again, so selecting a key that
        // is already selected leaves it selected.
        for (SortFilterConfigOption option : mConfig.options())
            option.mSelected = false;
        mSelected = true;
    }

    public boolean ascending() {
        return mAscending;
    }

    public void setAscending(boolean ascending) {
        mAscending = ascending;
    }

    public boolean isSortDirectionChangeEnabled() {
        return mSortDirectionChangeEnabled;
    }

    public void setSortDirectionChangeEnabled(boolean enabled) {
        mSortDirectionChangeEnabled = enabled;
    }
}
