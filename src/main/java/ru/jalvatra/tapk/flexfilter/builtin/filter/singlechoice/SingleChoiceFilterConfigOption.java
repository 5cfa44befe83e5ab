/*
 * Each option holds its filter so that selecting it can clear the flag on the other options in
 * that filter's list.
 */
package ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice;

import java.io.Serializable;

/**
 * An option of a single-choice filter; selecting it deselects the others of its filter.
 */
public class SingleChoiceFilterConfigOption implements Serializable {
    private final SingleChoiceFilterConfig mConfig;
    private final String mId;
    private final String mName;
    /**
     * Package-private, so besides setSelected only code in this package writes it.
     */
    boolean mSelected;

    public SingleChoiceFilterConfigOption(SingleChoiceFilterConfig config, String id, String name) {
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
        // Clears every option, itself included, then sets its own flag, leaving exactly one
        // selected when this option is in the list.
        for (SingleChoiceFilterConfigOption option : mConfig.options())
            option.mSelected = false;
        mSelected = true;
    }
}
