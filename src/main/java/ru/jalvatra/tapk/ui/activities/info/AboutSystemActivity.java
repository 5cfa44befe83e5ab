/*
 * Lists system information in a RecyclerView. onCreate installs an empty InfoAdapter in mode 0 and
 * starts an InfoTask with this activity. The back and optional copy views use
 * CopyInfoClickListener with selectors 0 and 1, and formatSize is a static helper that reads its
 * unit names from the activity's resources.
 */
package ru.jalvatra.tapk.ui.activities.info;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.info.CopyInfoClickListener;
import app.info.InfoAdapter;
import app.info.InfoTask;
import app.listeners.ReportActivity;

import java.util.ArrayList;
import java.util.Locale;

import ru.jalvatra.tapk.R;

public class AboutSystemActivity extends ReportActivity {
    public static final int DEFAULT_VALUE = 0;
    public InfoAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Uses 1000-based units from R.array.size_units, falling back to built-in names if the
     * resource can't be read. Counts below 1000 print raw. Otherwise the unit index is
     * floor(log1000(bytes)), clamped to the array, so 1,500,000 gives index 2 and "1.5 MB" with
     * the default-locale decimal mark.
     */
    public static String formatSize(AboutSystemActivity activity, long bytes) {
        String[] stringArray;
        try {
            stringArray = activity.getResources().getStringArray(R.array.size_units);
        } catch (Exception unused) {
            stringArray = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};
        }
        if (bytes < 1000) {
            return bytes + " " + stringArray[0];
        }
        double size = bytes;
        int unit = (int) (Math.log(size) / Math.log(1000.0d));
        if (unit < 1) {
            unit = 1;
        }
        if (unit > stringArray.length - 1) {
            unit = stringArray.length - 1;
        }
        double dPow = size / Math.pow(1000.0d, unit);
        return String.format(Locale.getDefault(), "%.1f %s", Double.valueOf(dPow), stringArray[unit]);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.certificate_recycler_view);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        InfoAdapter infoAdapter = new InfoAdapter(0);
        infoAdapter.data = new ArrayList<>();
        this.adapter = infoAdapter;
        this.recyclerView.setAdapter(infoAdapter);
        findViewById(R.id.back).setOnClickListener(new CopyInfoClickListener(this, 0));
        new InfoTask(this, 0).execute(new Void[0]);
        View copyView = findViewById(R.id.ic_copy);
        // The copy view is null-checked because this layout might not include it.
        if (copyView != null) {
            copyView.setOnClickListener(new CopyInfoClickListener(this, 1));
        }
    }
}
