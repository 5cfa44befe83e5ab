/*
 * Shows change-log entries in the shared system-info layout. onCreate installs an empty
 * InfoAdapter in mode 1, hides the list and the copy button, and submits a TaskRunnable with
 * selector 11 to a single-thread executor. A Handler on the main looper is kept alongside the
 * executor, and onDestroy shuts the executor down.
 */
package ru.jalvatra.tapk.ui.activities.info;

import app.tv.server.TaskRunnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ActionClickListener;
import app.listeners.ReportActivity;

import app.info.InfoAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.jalvatra.tapk.R;

public class ChangeLogActivity extends ReportActivity {
    public static final int DEFAULT_VALUE = 0;
    public InfoAdapter adapter;
    public ImageButton copyButton;
    public RecyclerView recyclerView;
    /**
     * A single worker runs submitted tasks one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.certificate_recycler_view);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        InfoAdapter infoAdapter = new InfoAdapter(1);
        infoAdapter.data = new ArrayList<>();
        this.adapter = infoAdapter;
        this.recyclerView.setAdapter(infoAdapter);
        this.copyButton = (ImageButton) findViewById(R.id.ic_copy);
        findViewById(R.id.back).setOnClickListener(new ActionClickListener(4, this));
        // The list and copy button start hidden, and this activity makes them visible nowhere in
        // onCreate.
        this.recyclerView.setVisibility(View.GONE);
        this.copyButton.setVisibility(View.GONE);
        this.executor.execute(new TaskRunnable(11, this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow tries to interrupt the running task and discards queued ones, so work stops
        // being taken once the activity is destroyed.
        this.executor.shutdownNow();
    }
}
