/*
 * Keeps options in insertion order and hands out its live list, which an option walks to clear its
 * siblings when it is selected.
 */
package ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice;

import java.util.ArrayList;
import java.util.List;

import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

/**
 * A filter with one chosen option among several. The first option added starts selected; a
 * disabled filter is shown but can't be changed.
 */
public class SingleChoiceFilterConfig implements FilterConfig {
    private final String mId;
    private final String mName;
    private final ArrayList<SingleChoiceFilterConfigOption> mOptions = new ArrayList<>();
    private boolean mEnabled = true;

    public SingleChoiceFilterConfig(String id, String name) {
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

    public SingleChoiceFilterConfig addOption(String id, String name) {
        SingleChoiceFilterConfigOption option = new SingleChoiceFilterConfigOption(this, id, name);
        mOptions.add(option);
        // Only the first option added is selected here; later ones start unselected.
        if (mOptions.size() == 1)
            option.setSelected();
        return this;
    }

    /**
     * The options' setSelected iterates this list, so it must hold every option of this filter.
     */
    public List<SingleChoiceFilterConfigOption> options() {
        return mOptions;
    }

    public SingleChoiceFilterConfigOption getSelectedOption() {
        for (SingleChoiceFilterConfigOption option : mOptions)
            if (option.selected())
                return option;
        // With none selected, falls back to the first option; on a filter with no options this
        // throws IndexOutOfBoundsException.
        return mOptions.get(0);
    }

    public SingleChoiceFilterConfig setEnabled(boolean enabled) {
        // Only stored here; the view holder reads it to enable or disable its buttons.
        mEnabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
