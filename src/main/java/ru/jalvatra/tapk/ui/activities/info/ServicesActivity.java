/*
 * Shows the components of the package named by the "package_name" extra as grouped rows in a
 * RecyclerView, with a search box and filter chips that narrow them. onCreate wires the views,
 * starts the animated logo on the bar and passes the package name to an InfoTask. The public
 * fields groups, filterMode, searchQuery and searchOpen hold the state that applyFilter and
 * updateSearchUi read, so anything that changes them must call those methods afterwards to refresh
 * the screen. applyFilter rebuilds the adapter's list from groups, and updateSearchUi shows or
 * hides the search views.
 */
package ru.jalvatra.tapk.ui.activities.info;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.info.AnimatedIconRunnable;
import app.info.ComponentGroup;
import app.info.FieldEntry;
import app.info.InfoActionListener;
import app.info.InfoTask;
import app.info.SearchTextWatcher;

import app.installer.ui.MultiTypeAdapter;
import installer.SearchToggleListener;

import app.listeners.ActionClickListener;
import app.listeners.AnimationStartRunnable;
import app.listeners.DrawableTargetCallback;
import app.listeners.MultiCallback;
import app.listeners.ReportActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.flexfilter.ui.ChipSelectionAppearance;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

public class ServicesActivity extends ReportActivity {

    /**
     * Default filter mode; applyFilter treats any value outside 1 to 3 the same way and keeps
     * every entry.
     */
    public static final int FILTER_ALL  = 0;

    public LinearLayout backgroundLayout;
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;

    /**
     * Unfiltered groups. applyFilter never edits this list and only builds new groups from it, so
     * it must be filled before a filter run can show anything.
     */
    public List<ComponentGroup> groups = new ArrayList<>();
    public int filterMode = FILTER_ALL;
    /**
     * Empty means no text filter. Otherwise it is lower-cased with Locale.ROOT and matched against
     * each entry's searchText.
     */
    public String searchQuery = "";
    /**
     * Starts closed, so the final updateSearchUi call in onCreate hides the search card.
     */
    public boolean searchOpen = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        backgroundLayout = findViewById(R.id.background_color);
        recyclerView = findViewById(R.id.certificate_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new MultiTypeAdapter(this);
        recyclerView.setAdapter(adapter);

        ImageView bar = findViewById(R.id.bar);
        // Cancel a hide runnable left over from an earlier start
        final Runnable prev = (Runnable) bar.getTag(R.id.bar);
        if (prev != null) bar.removeCallbacks(prev);

        // The runnable is stored in the bar's tag so that a later start on the same view can find
        // it and cancel it before posting another.
        final AnimatedIconRunnable hideRunnable = new AnimatedIconRunnable(bar, 2);
        bar.setTag(R.id.bar, hideRunnable);

        // Picks the dark animated logo when the night bit of uiMode is set, and the light one
        // otherwise.
        int icon = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES
                ? R.drawable.logo_trash_2022_anim_single_dark
                : R.drawable.logo_trash_2022_anim_single;

        final AnimatedVectorDrawableCompat anim = AnimatedVectorDrawableCompat.create(this, icon);
        // create can return null. In that case the plain resource is set and starting the
        // animation is posted to the bar instead of called here. Both branches schedule the hide
        // runnable for 1500 ms later.
        if (anim != null) {
            anim.registerAnimationCallback(new DrawableTargetCallback(bar, 3));
            bar.setImageDrawable(anim);
            anim.start();
            bar.postDelayed(hideRunnable, 1500);
        } else {
            bar.setImageResource(icon);
            bar.post(new AnimationStartRunnable(bar, 3));
            bar.postDelayed(hideRunnable, 1500);
        }

        String pkg = getIntent().getStringExtra("package_name");
        // With no package name there is nothing to load, so the activity finishes before any
        // button, listener or task is set up. The logo work above is already scheduled by then.
        if (pkg == null) { finish(); return; }

        findViewById(R.id.back).setOnClickListener(new InfoActionListener(this, 0));

        // Runs only after the null check, so the task always receives a non-null package name as
        // its single argument.
        new InfoTask(this, 2).execute(new String[]{pkg});

        final ImageButton copyBtn = findViewById(R.id.ic_copy);
        final ImageButton saveBtn = findViewById(R.id.ic_save);
        copyBtn.setOnClickListener(new InfoActionListener(this, 1));
        saveBtn.setOnClickListener(new InfoActionListener(this, 2));

        final View searchCard = findViewById(R.id.card_component_search);
        final EditText searchInput = findViewById(R.id.input_component_search);
        final ImageButton searchClear = findViewById(R.id.clear_component_search);
        final ImageButton searchToggle = findViewById(R.id.ic_search_toggle);
        final ChipGroup filterGroup = findViewById(R.id.components_filter_group);
        // Every Chip child gets the selected-colour styling, and other child views are skipped.
        for (int i = 0; i < filterGroup.getChildCount(); i++) {
            if (filterGroup.getChildAt(i) instanceof Chip) {
                ChipSelectionAppearance.applySelectedColors((Chip) filterGroup.getChildAt(i));
            }
        }

        searchInput.addTextChangedListener(new SearchTextWatcher(this, searchClear, 0));

        searchClear.setOnClickListener(new ActionClickListener(5, searchInput));

        searchToggle.setOnClickListener(
                new SearchToggleListener(this, searchCard, searchInput, searchClear, searchToggle, 1));

        filterGroup.setOnCheckedStateChangeListener(new MultiCallback(3, this));

        // Applies the starting closed state: the card and clear button are hidden, the search icon
        // is shown and the input has no focus.
        updateSearchUi(searchCard, searchInput, searchClear, searchToggle);
    }

    /**
     * Modes, as the filter chips set them: 1 keeps exported entries, 2 disabled entries, 3 entries
     * that require a permission, and any other value keeps all. An empty query matches every entry.
     */
    public final void applyFilter() {
        // Builds a fresh list rather than trimming groups, so the full data survives and a later
        // call with looser settings can widen the result again.
        ArrayList<ComponentGroup> filtered = new ArrayList<>();
        // The query is lower-cased once and each searchText per entry, so the match ignores case;
        // for example, the query "main" matches the searchText "com.x.MainActivity".
        String q = searchQuery.toLowerCase(Locale.ROOT);
        for (ComponentGroup g : groups) {
            ArrayList<FieldEntry> items = new ArrayList<>();
            for (FieldEntry e : g.items) {
                boolean matchFilter;
                switch (filterMode) {
                    case 1:  matchFilter = e.exported;  break;
                    case 2:  matchFilter = !e.enabled;  break;
                    case 3:  matchFilter = e.selected;  break;
                    default: matchFilter = true;        break;
                }
                if (!matchFilter) continue;
                if (!q.isEmpty() && !e.searchText.toLowerCase(Locale.ROOT).contains(q)) continue;
                items.add(e);
            }
            // Groups left with no entries are dropped. The header is formatted again from resource
            // id g.order with the count that survived, so a group where 3 of 10 entries pass gets
            // its string formatted with 3.
            if (!items.isEmpty()) {
                filtered.add(new ComponentGroup(
                        getString(g.order, items.size()), items, g.order));
            }
        }
        MultiTypeAdapter target = adapter;
        // The adapter's list is replaced as a whole, and notifyDataSetChanged redraws every row.
        target.items = filtered;
        target.notifyDataSetChanged();
    }

    /**
     * Makes the passed search views match searchOpen and searchQuery. The views are passed in
     * because the activity keeps no fields for them.
     */
    public final void updateSearchUi(View searchCard, EditText searchInput,
                                ImageButton searchClear, ImageButton searchToggle) {

        searchCard.setVisibility(searchOpen ? View.VISIBLE : View.GONE);
        // The clear button shows only when the card is open and the query has text.
        searchClear.setVisibility(
                (searchOpen && !searchQuery.isEmpty()) ? View.VISIBLE : View.GONE);

        if (searchOpen) {
            searchToggle.setImageResource(R.drawable.ic_clear_selection);
            // Focus moves to the input when search opens and is dropped when it closes.
            searchInput.requestFocus();
        } else {
            searchToggle.setImageResource(R.drawable.ic_search);
            searchInput.clearFocus();
        }
    }
}
