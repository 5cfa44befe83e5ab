/*
 * Holds a sort filter's id, name and ordered list of keys. addOption builds each key with a
 * reference back to this config and selects the first key added, so a config with keys starts with
 * one key selected. The keys keep that single selection themselves, by clearing their siblings
 * through options().
 */
package ru.jalvatra.tapk.flexfilter.builtin.filter.sort;

import java.util.ArrayList;
import java.util.List;

import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

/**
 * Sort keys of a list; one is selected, and its direction may be switched where allowed.
 */
public class SortFilterConfig implements FilterConfig {
    private final String mId;
    private final String mName;
    /**
     * This is the live list that options() hands out, and each key reads it to clear the other
     * keys' selection.
     */
    private final ArrayList<SortFilterConfigOption> mOptions = new ArrayList<>();

    public SortFilterConfig(String id, String name) {
        mId = id;
        mName = name;
    }

    @Override
    public String id() {
        return mId;
    }

    @Override
    public String name() {
        return mName;
    }

    public SortFilterConfig addOption(String id, String name) {
        SortFilterConfigOption option = new SortFilterConfigOption(this, id, name);
        mOptions.add(option);
        if (mOptions.size() == 1)
            option.setSelected();
        return this;
    }

    public List<SortFilterConfigOption> options() {
        return mOptions;
    }

    public SortFilterConfigOption getSelectedOption() {
        for (SortFilterConfigOption option : mOptions)
            if (option.selected())
                return option;
        // Falls back to the first key when no key is marked. With no keys at all, this get throws
        // IndexOutOfBoundsException.
        return mOptions.get(0);
    }
}
