/*
 * Shows a ComplexFilterConfig as a list inside an alert dialog. newInstance stores the title, the
 * config and the view holder factory's class name in the arguments. onCreateDialog recreates the
 * factory by reflection, seeds a view model with the config, and feeds each filter list the model
 * publishes to the adapter. OK passes the model's config to a listener, and Cancel just closes the
 * dialog.
 */
package ru.jalvatra.tapk.flexfilter.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig;
import ru.jalvatra.tapk.flexfilter.ui.adapter.ComplexFilterConfigAdapter;
import ru.jalvatra.tapk.flexfilter.ui.adapter.FilterConfigViewHolderFactory;
import ru.jalvatra.tapk.flexfilter.ui.viewmodel.FilterConfigViewModel;
import ru.jalvatra.tapk.flexfilter.ui.viewmodel.FilterConfigViewModelFactory;

/**
 * Shows the filters of a config and hands the changed config to the parent fragment (or else the
 * activity) when the user applies it.
 */
public class FilterDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONFIG = "config";
    private static final String ARG_FACTORY = "factory";

    public interface OnApplyConfigListener {
        void onApplyConfig(ComplexFilterConfig config);
    }

    public static FilterDialog newInstance(String title, ComplexFilterConfig config,
            Class<? extends FilterConfigViewHolderFactory> factoryClass) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_CONFIG, config);
        // The factory is stored as a class name and recreated from it, so its class needs an
        // accessible no-argument constructor.
        args.putString(ARG_FACTORY, factoryClass.getName());
        FilterDialog dialog = new FilterDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private FilterConfigViewModel mViewModel;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        FilterConfigViewHolderFactory factory;
        try {
            // A missing class, a missing or inaccessible constructor, or a failed instantiation
            // becomes an IllegalStateException. A class that is not a
            // FilterConfigViewHolderFactory throws ClassCastException instead.
            factory = (FilterConfigViewHolderFactory) Class.forName(args.getString(ARG_FACTORY)).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // ViewModelProvider uses the factory only when no model exists yet for this fragment.
        // After a re-creation it returns the existing model, and the config in the arguments is
        // not read into it again.
        mViewModel = new ViewModelProvider(this,
                new FilterConfigViewModelFactory((ComplexFilterConfig) args.getSerializable(ARG_CONFIG)))
                .get(FilterConfigViewModel.class);

        RecyclerView recycler = new RecyclerView(requireContext());
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        ComplexFilterConfigAdapter adapter = new ComplexFilterConfigAdapter(factory);
        recycler.setAdapter(adapter);
        // Each filter list the model publishes replaces the adapter's list, and the observation is
        // tied to this fragment's lifecycle.
        mViewModel.getFilters().observe(this, filters -> onConfigsLoaded(this, adapter, (List) filters));

        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setView(recycler)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> applyConfig())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static void onConfigsLoaded(FilterDialog dialog, ComplexFilterConfigAdapter adapter, List filters) {
        // The list goes to the adapter as it is, and the adapter redraws every row.
        adapter.setFilters(filters);
    }

    private void applyConfig() {
        // The parent fragment is used when it implements the listener. Otherwise the activity is
        // cast, which throws ClassCastException if it does not implement the listener either.
        OnApplyConfigListener listener = getParentFragment() instanceof OnApplyConfigListener
                ? (OnApplyConfigListener) getParentFragment()
                : (OnApplyConfigListener) getActivity();
        // The model's config is read at the moment OK is pressed.
        listener.onApplyConfig(mViewModel.getConfig());
    }
}
