package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.info.SearchTextWatcher;
import app.installer.UiActionHandler;
import app.installer.ui.BackupAppsAdapter;
import app.listeners.SearchClickListener;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig;
import ru.jalvatra.tapk.flexfilter.ui.FilterDialog;
import viewmodel.BackupViewModel;

/**
 * The backup tab: the installed apps and the apps known from backups, with search, filter and
 * selection. A tap opens an app's backups, a long press selects it. Without a backup folder the
 * folder setup is shown above the list.
 */
public class BackupFragment extends Fragment implements FilterDialog.OnApplyConfigListener, app.ui.dialogs.GrantListener {
    public BackupViewModel viewModel;
    /** Filters the rows by the search text. */
    public BackupViewModel filterHelper;
    public BackupAppsAdapter adapter;
    public View bottomBar;
    public Fragment storageSetupFragment;
    /** Off until the view is set up, so restored search text does not filter early. */
    public boolean searchEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(BackupViewModel.class);
        filterHelper = viewModel;
        storageSetupFragment = getChildFragmentManager().findFragmentByTag("default_storage_setup");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.rv_backup_packages);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new BackupAppsAdapter(this, viewModel.selection);
        list.setAdapter(adapter);
        viewModel.packages.observe(getViewLifecycleOwner(), new BackupMenuItemListener(this));

        EditText search = view.findViewById(R.id.et_backup_search);
        AppCompatImageButton searchClear = view.findViewById(R.id.ib_backup_search_clear);
        search.addTextChangedListener(new SearchTextWatcher(this, searchClear, 1));
        searchClear.setOnClickListener(new SearchClickListener(this, search, 2));

        ImageButton filterButton = view.findViewById(R.id.ib_backup_filter);
        filterButton.setOnClickListener(new BackupClickListener(this, 0));
        viewModel.filterState.observe(getViewLifecycleOwner(), new UiActionHandler(this, 4, filterButton));
        view.findViewById(R.id.ib_backup_menu).setOnClickListener(new BackupClickListener(this, 3));

        bottomBar = view.findViewById(R.id.container_backup_selection_bar);
        ImageButton clearSelection = view.findViewById(R.id.ib_backup_selection_clear);
        clearSelection.setOnClickListener(new BackupClickListener(this, 4));
        view.findViewById(R.id.button_backup_export).setOnClickListener(new BackupClickListener(this, 1));
        view.findViewById(R.id.button_backup_update_list).setOnClickListener(new BackupClickListener(this, 2));
        view.findViewById(R.id.button_backup_select_all).setOnClickListener(new BackupClickListener(this, 5));
        TextView count = view.findViewById(R.id.tv_backup_selection_count);
        viewModel.selection.updates.observe(getViewLifecycleOwner(),
                new SelectionObserver(this, view.findViewById(R.id.container_backup_actions), bottomBar, count, clearSelection));

        FragmentContainerView storageSetup = view.findViewById(R.id.fragment_container_backup_storage_setup);
        viewModel.storageSet.observe(getViewLifecycleOwner(), new UiActionHandler(this, 5, storageSetup));
        searchEnabled = true;
    }

    /** The grant dialog tells the tab through these once notifications may be posted. */
    public final BackupFragment parent = this;
    public final app.ui.dialogs.GrantListener grantCallback = this;

    /** The export of the selection goes on now that its progress can be shown. */
    @Override
    public void onGranted() {
        new BackupClickListener(this, 1).onClick(getView());
    }

    @Override
    public void onApplyConfig(ComplexFilterConfig config) {
        viewModel.applyFilterConfig(config);
    }
}
