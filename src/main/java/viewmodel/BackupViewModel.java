/*
 * Keeps the backup tab's rows in step with three inputs: the indexer's app list, the typed query
 * and the filter config. Each input ends in update, which narrows the indexed list by the query
 * and hands what remains to FilterApplier, whose ComplexCustomFilter asks this class for each
 * custom filter; this class passes those requests on to an AppServices. The view model also
 * registers with the backup directory, reports through storageSet whether a folder URI is set,
 * reposts the indexer's job when the folder changes, and drops the registration in onCleared.
 */
package viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.AppServices;
import app.settings.filter.FilterState;
import backup.AppDetailsItem;
import backup.BackupDirectoryListener;
import backup.ListenerRegistration;
import backupfilter.BackupFilter;
import indexing.BackupIndexer;
import indexing.IndexerRunnable;
import prefs.SharedPrefsProvider;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionTracker;
import ru.jalvatra.tapk.flexfilter.applier.ComplexCustomFilter;
import ru.jalvatra.tapk.flexfilter.applier.CustomFilter;
import ru.jalvatra.tapk.flexfilter.applier.FilterApplier;
import ru.jalvatra.tapk.flexfilter.builtin.DefaultCustomFilterFactory;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;
import storage.BackupDirectory;

/**
 * The backup tab's state: the app rows after search and filter, the selection, and whether a
 * backup folder is set. AppServices makes the filters of its settings.
 */
public final class BackupViewModel extends AndroidViewModel implements BackupDirectoryListener, DefaultCustomFilterFactory<AppDetailsItem> {
    public final BackupIndexer indexer;
    public final SelectionTracker selection = new SelectionTracker(new SharedPrefsProvider(21, null));
    public ComplexFilterConfig filter;
    public final MutableLiveData<BackupFilter> filterState = new MutableLiveData<>();
    public final MediatorLiveData<List<AppDetailsItem>> packages = new MediatorLiveData<>();
    /** True once a backup folder is set. */
    public final MutableLiveData<Boolean> storageSet = new MutableLiveData<>();
    private final BackupDirectory directory;
    /**
     * Builds every custom filter for the three factory methods below; this class only forwards to
     * it.
     */
    private final AppServices filterFactory = new AppServices(0);
    /**
     * Kept trimmed and lower-cased by filter; empty means no text filter, so every indexed row
     * goes on to the filter config.
     */
    private String query = "";

    public BackupViewModel(@NonNull Application application) {
        super(application);
        indexer = new BackupIndexer(application);
        List<FilterConfig> filters = new ArrayList<>();
        filters.add(FilterState.createTriStateFilter(application, "backup_status", application.getString(R.string.backup_filter_backup_status)));
        filters.add(FilterState.createTriStateFilter(application, "split", application.getString(R.string.backup_filter_split)));
        filters.add(FilterState.createTriStateFilter(application, "system_app", application.getString(R.string.backup_filter_system_app)));
        filters.add(new SortFilterConfig("sort", application.getString(R.string.backup_filter_sort))
                .addOption("name", application.getString(R.string.backup_filter_sort_option_name))
                .addOption("package", application.getString(R.string.update_filter_sort_option_package)));
        // Sets filter before the indexer list is wired as a source, so update never runs with a
        // null config; if the indexer holds no list yet, this first update returns at once.
        applyFilterConfig(new ComplexFilterConfig(filters));
        // MediatorLiveData runs this lambda only while packages has an active observer, so rows
        // refresh whenever the tab is watched and the indexer publishes a new list.
        packages.addSource(indexer.info.apps, apps -> update());
        directory = BackupDirectory.get(application);
        ListenerRegistration registration = new ListenerRegistration();
        registration.listener = this;
        registration.handler = new Handler(Looper.getMainLooper());
        // The registration carries a main-looper handler, which fits onBackupChanged calling
        // setValue, allowed only on the main thread.
        directory.listeners.put(this, registration);
        storageSet.setValue(directory.getUri() != null);
        indexer.handler.post(new IndexerRunnable(indexer, 0));
    }

    public void applyFilterConfig(ComplexFilterConfig config) {
        filter = config;
        filterState.setValue(new BackupFilter(config));
        update();
    }

    /** Shows the rows whose name or package contains query, ignoring case. */
    public void filter(String query) {
        // For example "  Foo " becomes "foo", which matches the package com.foo.app and the name
        // "My Foo"; Locale.ROOT keeps lower-casing the same in every device locale.
        this.query = query.trim().toLowerCase(Locale.ROOT);
        update();
    }

    private void update() {
        List<AppDetailsItem> apps = indexer.info.apps.getValue();
        if (apps == null) return;
        ArrayList<AppDetailsItem> found = new ArrayList<>();
        for (AppDetailsItem item : apps) {
            if (query.isEmpty() || item.app.packageName.toLowerCase(Locale.ROOT).contains(query)
                    || String.valueOf(item.app.name).toLowerCase(Locale.ROOT).contains(query)) {
                found.add(item);
            }
        }
        // The query narrows first; then the config's filters, built through the three factory
        // methods below, run over what remains.
        packages.setValue(new FilterApplier<AppDetailsItem>().apply(new ComplexCustomFilter<>(this, filter), found));
    }

    @Override
    public CustomFilter<AppDetailsItem> createCustomFilter(FilterConfig config) {
        return filterFactory.createCustomFilter(config);
    }

    @Override
    public CustomFilter<AppDetailsItem> createCustomSingleChoiceFilter(SingleChoiceFilterConfig config) {
        return filterFactory.createCustomSingleChoiceFilter(config);
    }

    @Override
    public CustomFilter<AppDetailsItem> createCustomSortFilter(SortFilterConfig config) {
        return filterFactory.createCustomSortFilter(config);
    }

    /** A new folder is read from scratch. */
    @Override
    public void onBackupChanged() {
        storageSet.setValue(directory.getUri() != null);
        // The initial-indexing flag is cleared before the job is posted, and apply() updates the
        // in-memory preferences at once, so the job sees the flag as false.
        indexer.appPreferences.preferences.edit().putBoolean("initial_indexing_run", false).apply();
        indexer.handler.post(new IndexerRunnable(indexer, 0));
    }

    @Override
    protected void onCleared() {
        // The directory comes from BackupDirectory.get and can outlive this view model; without
        // this removal its listener map would keep this view model and still call onBackupChanged
        // on it.
        directory.listeners.remove(this);
    }
}
