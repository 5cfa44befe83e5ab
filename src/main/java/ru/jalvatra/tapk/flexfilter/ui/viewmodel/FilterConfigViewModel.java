/*
 * Holds a ComplexFilterConfig for the filter UI and exposes the result of its filters() call as
 * LiveData, set once at construction.
 */
package ru.jalvatra.tapk.flexfilter.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig;

public class FilterConfigViewModel extends ViewModel {
    public FilterConfigViewModel(ComplexFilterConfig config) {
        mConfig = config;
        // The LiveData starts with the list filters() returns at construction, and nothing in this
        // class posts a new value later.
        mFilters = new MutableLiveData(config.filters());
    }

    public ComplexFilterConfig getConfig() {return mConfig;}
    public LiveData getFilters() {return mFilters;}

    private ComplexFilterConfig mConfig;
    private MutableLiveData mFilters;
}
