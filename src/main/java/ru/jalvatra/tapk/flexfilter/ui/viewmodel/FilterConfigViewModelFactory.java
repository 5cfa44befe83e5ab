/*
 * Builds view models by reflection, passing the stored ComplexFilterConfig to a public constructor
 * that takes exactly that type.
 */
package ru.jalvatra.tapk.flexfilter.ui.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Constructor;

import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig;

public class FilterConfigViewModelFactory implements ViewModelProvider.Factory {

    public FilterConfigViewModelFactory(ComplexFilterConfig config) {
        mConfig = config;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            // getConstructor finds only public constructors, so a model class without a public
            // (ComplexFilterConfig) constructor throws here and is rethrown below as a
            // RuntimeException.
            Constructor<T> cons = modelClass.getConstructor(ComplexFilterConfig.class);
            return cons.newInstance(mConfig);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ComplexFilterConfig mConfig;
}
