/*
 * Shows the stored backups of one package in a list. onCreate reads the "pkg" argument and gets
 * the view model for that package; onCreate must run before onViewCreated, which relies on
 * viewModel. onViewCreated wires the close and menu buttons to BackupManageAppClickListener,
 * builds the adapter, and observes the view model's details for the view's lifetime. If the view
 * model holds backup info, it also posts a task for the package to that info's handler.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.installer.ui.BackupAppDetailsAdapter;
import app.listeners.TaskRunnable2;
import backup.BackupInfo;
import factories.BackupManageAppViewModelFactory;
import models.BackupManageAppViewModel;
import prefs.SharedPrefsProvider;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionTracker;

public class BackupManageAppFragment extends BaseLayoutFragment {

    public BackupManageAppViewModel viewModel;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_backup_manage_app;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The "pkg" argument is required: requireArguments throws if the fragment was created
        // without arguments.
        String backupPackageName = requireArguments().getString("pkg");
        // ViewModelProvider keeps one view model per fragment across configuration changes, so the
        // factory's package name only matters the first time.
        this.viewModel = new androidx.lifecycle.ViewModelProvider(this, new BackupManageAppViewModelFactory(requireContext(), backupPackageName)).get(BackupManageAppViewModel.class);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        RelativeLayout infobar = (RelativeLayout) findView(R.id.coolbar_backup_manage_app);

        View ibClose = findView(R.id.ib_close);
        ibClose.setOnClickListener(new BackupManageAppClickListener(this, 0));

        ImageButton menuButton = (ImageButton) findView(R.id.ib_app_details_menu);
        menuButton.setOnClickListener(new BackupManageAppClickListener(this, 1));

        // getLaunchIntentForPackage returns null when the package has no launcher activity, so the
        // observer below may receive a null intent.
        Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage(this.viewModel.packageName);

        RecyclerView rvBackupAppDetails = (RecyclerView) findView(R.id.rv_backup_app_details);
        rvBackupAppDetails.setLayoutManager(new LinearLayoutManager(requireContext()));

        Context context = requireContext();

        SelectionTracker selectionTracker = new SelectionTracker(new SharedPrefsProvider(21, null));

        // The adapter's date format, context, inflater and host are set before it is attached to
        // the list, so the first bind already has them.
        BackupAppDetailsAdapter backupAppDetailsAdapter = new BackupAppDetailsAdapter(selectionTracker, this);
        Locale locale = Locale.getDefault();
        // The date format uses the device's default locale.
        backupAppDetailsAdapter.dateFormat = new SimpleDateFormat("dd.MM.yy, HH:mm:ss", locale);
        backupAppDetailsAdapter.context = context;
        backupAppDetailsAdapter.inflater = LayoutInflater.from(context);
        backupAppDetailsAdapter.host = this;

        // A view pool that keeps at most 16 cached holders of view type 0.
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // View type 0 is capped at 16 recycled holders in this pool.
        recycledViewPool.setMaxRecycledViews(0, 16);
        rvBackupAppDetails.setRecycledViewPool(recycledViewPool);

        // setHasStableIds must be called before setAdapter, because it throws once the adapter has
        // registered observers.
        backupAppDetailsAdapter.setHasStableIds(true);
        rvBackupAppDetails.setAdapter(backupAppDetailsAdapter);

        // The observer gets the adapter, the menu button and the launch intent. Tying it to the
        // view lifecycle drops it when the view is destroyed, so a recreated view does not get
        // duplicate observers.
        this.viewModel.details.observe(getViewLifecycleOwner(), new androidx.fragment.app.f(this, backupAppDetailsAdapter, menuButton, launchIntent, 4));

        BackupManageAppViewModel viewModel = this.viewModel;
        BackupInfo backupInfo = viewModel.backupInfo;
        // The background task is posted only when the view model has backup info. Otherwise the
        // list depends only on the observed details.
        if (backupInfo != null) {
            String backupPackageName = viewModel.packageName;
            backupInfo.handler.post(new TaskRunnable2(backupInfo, 18, backupPackageName));
        }
    }
}
