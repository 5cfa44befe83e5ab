/*
 * Lists installed-app updates with search, filter and sort, and keeps the bottom-navigation badge
 * in step with the pending count. onResume starts a background package scan, guarded by the
 * refreshing flag. refreshUpdateList and showItems read allItems and split it into pending and
 * other entries. Each group goes through filterItems, and the results are drawn as UpdateItemView
 * rows, with pending entries first. Filter choices come back from the filter dialog through
 * onApplyConfig. They are saved to the "update_filter" preferences, and the list is redrawn.
 * Per-package switches and cached item JSON live in the "updater" preferences, and skipped
 * versions in "ignored_versions".
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.jalnorix.AndroidUtils;
import app.jalnorix.AnalyticsReporter;
import app.jalnorix.AppPreferences;
import app.settings.filter.FilterState;
import app.updates.FilterChoice;
import app.updates.SortOrder;
import app.updates.UpdateItem;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfigOption;
import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;
import ru.jalvatra.tapk.flexfilter.ui.FilterDialog;

/**
 * Implements the filter dialog's apply callback, so the dialog's result arrives in onApplyConfig.
 */
public class UpdatesFragment extends Fragment implements FilterDialog.OnApplyConfigListener {
    /**
     * Source for every list rebuild. Entries may be null or have a null package name, and both
     * rebuild paths handle those cases.
     */
    public ArrayList<UpdateItem> allItems = new ArrayList<>();

    /**
     * Static reference to the most recently created view, assigned in onCreateView.
     */
    public static UpdatesFragment instance;
    public LinearLayout updatesContainer;

    public View rootView;
    public SharedPreferences updaterPrefs;
    public AppPreferences updateManager;
    public Context context;
    public FilterState filterState;
    public ComplexFilterConfig filterConfig;
    public SharedPreferences filterPrefs;
    public BottomNavigationView bottomNav;
    /**
     * Set to true by startUpdateCheck before a scan thread starts. While it stays true, no further
     * scan is started.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);

    public int pendingCount = 0;
    public final int initialMode = 1;

    /**
     * The attached context is stored for later dialog, preference and view creation, because
     * several methods use it instead of requireContext.
     */
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Assigned before anything else so that the static reference points to this fragment as
        // soon as its view is being built.
        instance = this;
        updaterPrefs = getActivity().getSharedPreferences("updater", Context.MODE_PRIVATE);
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.activity_update, container, false);

        updatesContainer = v.findViewById(R.id.container_update2);
        updateManager = AppPreferences.getInstance(context);
        // The saved filter state is loaded from its own preference file, and the dialog config is
        // built from it. This way the filter dialog and filterItems start from the same stored
        // choices.
        filterPrefs = requireContext().getSharedPreferences("update_filter", Context.MODE_PRIVATE);
        filterState = new FilterState(filterPrefs);
        filterConfig = filterState.buildFilterConfig(requireContext());
        SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        showLogoAnimation(v);

        swipeRefreshLayout.setOnRefreshListener(new androidx.emoji2.text.v_2(this, v, swipeRefreshLayout, 2));
        AppCompatImageButton filterButton = v.findViewById(R.id.button_update_filter);
        filterButton.setOnClickListener(new FilterClickListener(this, 1));
        updateFilterButtonTint(filterButton);
        v.findViewById(R.id.button_update_menu).setOnClickListener(new ViewClickListener2(0, this));
        EditText searchEditText = v.findViewById(R.id.search_update);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this, searchEditText));
        // When the user has not yet turned updates on, a warning dialog is shown. Until then
        // startUpdateCheck does nothing.
        if (!updateManager.isShowUpdates())
            showAttentionDialog(v);
        return v;
    }

    /**
     * Builds a non-cancelable warning, so it can only be closed through one of its two buttons.
     * Both buttons get a DialogClickListener for this fragment and view, and only the final
     * argument differs between them.
     */
    public final void showAttentionDialog(View v) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(R.string.attention);
        adb.setMessage(R.string.attention_alert);
        adb.setCancelable(false);
        adb.setPositiveButton(R.string.good, new DialogClickListener(this, v, 1));
        adb.setNegativeButton(R.string.cancel, new DialogClickListener(this, v, 0));
        adb.setIcon(R.drawable.icon_small);
        adb.create().show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        startUpdateCheck();
    }

    /**
     * A scan thread starts only when updates are enabled and compareAndSet moves the flag from
     * false to true. A call made while the flag is already true returns without doing anything.
     */
    public final void startUpdateCheck() {
        if (updateManager.isShowUpdates() && refreshing.compareAndSet(false, true)) {
            if (updateManager.isShowUpdates()) {
                new Thread(new PackageScanRunnable(this, 0)).start();
            }
        }
    }

    /**
     * Returns true when an entry in the "packages" array of callback matches jsonObject. For a
     * match, the package name must contain the entry's name, the versions must be equal, and the
     * entry's version_code must equal jsonObject's topic_id. An empty array returns false. So does
     * a missing field, because the JSONException is caught after a failed iteration has left the
     * result false.
     */
    public static boolean isPackageListed(JSONObject callback, JSONObject jsonObject) {
        boolean isFav = false;
        JSONArray ja;
        try {
            ja = callback.getJSONArray("packages");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject packages = new JSONObject(ja.get(i).toString());
                String packageNameFav = packages.getString("package_name");
                // The name test is a substring test, not equality. An entry named "app" therefore
                // matches a package named "app.pro" when the two version fields also match.
                if (jsonObject.getString("package_name").contains(packageNameFav)
                        && packages.getString("version").equals(jsonObject.getString("version"))
                        && (packages.getString("version_code").equals(jsonObject.getString("topic_id")))) {
                    isFav = true;
                    break;
                } else isFav = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isFav;
    }

    /**
     * Writes each item's JSON to the "updater" preferences under packageName plus cacheKeySuffix.
     * Null items and items without a package name are skipped. A JSONException on one item is
     * logged and does not stop the items after it.
     */
    public final void cacheItems(ArrayList items) {
        Iterator iterator = items.iterator();

        while (true) {
            while (true) {
                UpdateItem item;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    Object object = iterator.next();
                    item = (UpdateItem) object;
                } while (item == null);

                try {
                    // commit writes synchronously, so the cache is on disk before
                    // refreshUpdateList goes on to rebuild the views.
                    if (item.packageName != null) {
                        updaterPrefs
                                .edit()
                                .putString(item.packageName + item.cacheKeySuffix, item.toJson().toString())
                                .commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a new list of the items that pass the beta filter, the signature filter and the text
     * query, in that order. The list is then sorted by filterState. The input list is left
     * unchanged.
     */
    public final ArrayList filterItems(String query, ArrayList items) {
        ArrayList filteredItems = new ArrayList();
        Iterator iterator = items.iterator();

        UpdateItem ui;
        boolean canShow;
        while (iterator.hasNext()) {
            Object object = iterator.next();
            ui = (UpdateItem) object;

            canShow = true;
            // The beta choice counts only while beta display is enabled. Otherwise it is treated
            // as WHATEVER, even if a YES or NO is stored.
            FilterChoice betaMode = updateManager.isShowBeta()
                    ? (FilterChoice) filterState.betaMode
                    : FilterChoice.WHATEVER;
            FilterChoice signatureMode = (FilterChoice) filterState.signatureMode;
            // When both filters are YES, an item passes if it is beta or has a signature mismatch,
            // or both. For example, a beta item with a matching signature is still shown.
            if (betaMode == FilterChoice.YES && signatureMode == FilterChoice.YES) {
                canShow = ui.beta || ui.signatureMismatch;
            } else {
                if (canShow) {
                    switch (betaMode) {
                        case NO:
                            canShow = !ui.beta;
                            break;
                        case YES:
                            canShow = ui.beta;
                            break;
                        default:
                            canShow = true;
                    }
                }
                if (canShow) {
                    switch (signatureMode) {
                        case NO:
                            canShow = !ui.signatureMismatch;
                            break;
                        case YES:
                            canShow = ui.signatureMismatch;
                            break;
                        default:
                            canShow = true;
                    }
                }
            }
            if (!canShow) {
                continue;
            }

            // The search is case-insensitive and uses Locale.ROOT. It matches a substring of the
            // package name or the label, and a null field counts as an empty string. A null or
            // empty query lets every item that passed the filters through.
            if (query != null && query.length() != 0) {
                String searchQuery = query.toLowerCase(Locale.ROOT);
                String packageName =
                        (ui.packageName == null ? "" : ui.packageName).toLowerCase(Locale.ROOT);
                String label = (ui.label == null ? "" : ui.label).toLowerCase(Locale.ROOT);
                canShow = packageName.contains(searchQuery) || label.contains(searchQuery);
            } else {
                canShow = true;
            }

            if (canShow) {
                filteredItems.add(ui);
            }
        }

        // DEFAULT keeps the order that items had in the input list. Descending order wraps the
        // chosen comparator in reverseOrder. Collections.sort is stable, so equal items keep their
        // relative order.
        SortOrder sortOrder = (SortOrder) filterState.sortOrder;
        if (sortOrder == SortOrder.DEFAULT) {
            return filteredItems;
        } else {
            Comparator c;
            switch (sortOrder) {
                case VERSION_CODE_DELTA:
                    c = new SortComparator(0);
                    break;
                case NAME:
                    c =
                            new NameComparator(
                                    this, 1);
                    break;
                case PACKAGE:
                    c =
                            new NameComparator(
                                    this, 0);
                    break;
                default:
                    return filteredItems;
            }

            if (!filterState.sortAscending) {
                c = Collections.reverseOrder(c);
            }

            Collections.sort(filteredItems, c);
            return filteredItems;
        }
    }

    /**
     * Splits allItems into pending updates and all other entries, then filters and sorts each
     * group on its own before joining them, so pending updates always come first. Null items are
     * dropped.
     */
    public final ArrayList buildItemList(String query) {
        ArrayList updatePackages = new ArrayList();
        ArrayList standardPackages = new ArrayList();
        SharedPreferences ignoredVersionsPrefs = context.getSharedPreferences("ignored_versions", Context.MODE_PRIVATE);

        for (UpdateItem item : allItems) {
            // A package turned off in the updater preferences is set inactive; the default is 1,
            // which means enabled. Items without a package name are also set inactive. These items
            // are then listed with the non-pending entries.
            if (item == null || item.packageName == null
                    || updaterPrefs.getInt(item.packageName, 1) == 0) {
                if (item != null) {
                    item.active = false;
                    standardPackages.add(item);
                }
                continue;
            }

            // An ignored version is stored under the package name, three underscores and the
            // version code. For example, version 42 of "pkg" uses "pkg___42" and counts as ignored
            // only when its value is 1. Such items are set inactive in place, and that change
            // persists on the shared UpdateItem.
            String key = item.packageName + "___" + item.versionCode;
            if (ignoredVersionsPrefs.contains(key) && ignoredVersionsPrefs.getInt(key, 0) == 1) {
                item.active = false;
                standardPackages.add(item);
            } else if (item.active) {
                updatePackages.add(item);
            } else {
                standardPackages.add(item);
            }
        }

        // Each list is sorted separately, so the chosen sort never moves a non-pending entry above
        // a pending update.
        updatePackages = filterItems(query, updatePackages);
        standardPackages = filterItems(query, standardPackages);
        ArrayList result = new ArrayList();
        result.addAll(updatePackages);
        result.addAll(standardPackages);
        return result;
    }

    /**
     * Redraws the container for a search query. When nothing matches, a single clickable row is
     * shown instead, built from the query and wired to a SearchClickListener.
     */
    public final void showItems(final String query) {
        ArrayList itemList = buildItemList(query);
        this.updatesContainer.removeAllViews();

        Iterator iterator;
        if (itemList.isEmpty()) {
            TextView textView = new TextView(this.context);
            textView.setText(this.getString(R.string.updater_search_button, query));
            // 17 is Gravity.CENTER and -1 is opaque white. The padding values are in raw pixels,
            // not dp.
            textView.setGravity(17);
            textView.setPadding(16, 40, 16, 40);
            textView.setTextColor(-1);
            textView.setTextSize(15.0F);
            textView.setBackgroundResource(R.color.colorCoolBlue);
            textView.setOnClickListener(new SearchClickListener(this, query, 0));
            this.updatesContainer.addView(textView);
        } else {
            UpdateItem item;
            UpdateItemView uiv;
            // The loop update step adds each bound row after the body creates its view, so rows
            // appear in the order of buildItemList.
            for (iterator = itemList.iterator(); iterator.hasNext(); this.updatesContainer.addView(uiv.bind(item))) {
                item = (UpdateItem) iterator.next();
                uiv = new UpdateItemView(this, this.context, this.getActivity());
            }
        }
    }

    /**
     * Turns a status code into a display string and posts it to the main looper, so this method
     * can be called from a worker thread. Most codes are compared exactly. EMPTY_REQUEST and
     * NO_ARCH_SUPPORT only need to appear somewhere in the message, and any unknown code falls
     * back to the generic server message.
     */
    public final void showStatusMessage(final String message) {
        String outMessage;
        if (message.equals("RESOLVE")) {
            outMessage = getString(R.string.updater_error_conn);
        } else if (message.equals("ARRAY")) {
            outMessage = getString(R.string.updater_error_key);
        } else if (message.equals("CONNECT")) {
            outMessage = getString(R.string.updater_failed_connect);
        } else if (message.equals("complite")) {
            outMessage = getString(R.string.updater_all_updated);
        } else if (message.contains("EMPTY_REQUEST")) {
            outMessage = getString(R.string.updater_empty_request);
        } else if (message.equals("AUTORISATION")) {
            outMessage = getString(R.string.updater_autorisation);
        } else if (message.equals("TIMING")) {
            outMessage = getString(R.string.updater_timing);
        } else if (message.equals("MORETIME")) {
            outMessage = getString(R.string.updater_more_time);
        } else if (message.equals("JSONERROR")) {
            outMessage = getString(R.string.updater_json);
        } else if (message.equals("Not Found")) {
            outMessage = getString(R.string.updater_404);
        } else if (message.contains("NO_ARCH_SUPPORT")) {
            outMessage = getString(R.string.updater_no_arch);
        } else if (message.equals("UPDATES_PENDING_RETURN_LATER")) {
            outMessage = "Думаем";
        } else if (message.equals("CLIENT_ID_NOT_FOUND")) {
            outMessage = "";
            Log.d("updater", "CLIENT_ID_NOT_FOUND");
            if (getActivity() != null) {
                updateManager.clearApiKeys();
                startUpdateCheck();
            } else {
                Log.e("updater", "Activity is null, unable to update SharedPreferences");
            }
            startUpdateCheck();
        } else if (message.equals("CLIENT_CODE_MISSMATCH")) {
            outMessage = "";
            Log.d("updater", "CLIENT_CODE_MISSMATCH");
            if (getActivity() != null) {
                updateManager.clearApiKeys();
                startUpdateCheck();
            } else {
                Log.e("updater", "Activity is null, unable to update SharedPreferences");
            }
            startUpdateCheck();
        } else {
            outMessage = getString(R.string.updater_server_other);
        }

        // The message is handed over as action 4 together with this fragment, so the UI update
        // runs on the main thread.
        new Handler(Looper.getMainLooper())
                .post(new TaskRunnable2(this, 4, outMessage));
    }

    /**
     * Plays the logo animation once, choosing the dark or light drawable for the night mode. A
     * stop runnable is stored as the image's tag, and any stop runnable from an earlier call is
     * removed first. Without that step, an earlier timer could end a newer animation early.
     */
    public final void showLogoAnimation(final View rootView) {
        ImageView imageView = rootView.findViewById(R.id.bar);
        int logoRes = com.bumptech.glide.e_2.isNightMode(requireContext())
                ? R.drawable.logo_trash_2022_anim_single_dark
                : R.drawable.logo_trash_2022_anim_single;

        Runnable prev = (Runnable) imageView.getTag(R.id.bar);
        if (prev != null) {
            imageView.removeCallbacks(prev);
        }

        Runnable stop = new TaskRunnable(this, 1, imageView);

        imageView.setTag(R.id.bar, stop);

        AnimatedVectorDrawableCompat logoDrawable = AnimatedVectorDrawableCompat.create(imageView.getContext(), logoRes);
        if (logoDrawable != null) {
            logoDrawable.registerAnimationCallback(new DrawableTargetCallback(imageView, 0));
            imageView.setImageDrawable(logoDrawable);
            logoDrawable.start();
            // The stop runnable runs 1500 ms after the start, whichever path started the
            // animation.
            imageView.postDelayed(stop, 1500);
            return;
        }

        // Fallback for when the animated drawable cannot be created. The plain resource is shown,
        // and the start is posted to the view's queue.
        imageView.setImageResource(logoRes);
        imageView.post(new AnimationStartRunnable(imageView, 0));
        imageView.postDelayed(stop, 1500);
    }

    /**
     * Shows the loading state. The error view is hidden, the blank placeholder and logo are shown,
     * the themed background is applied and the logo animation restarts. A null root view makes the
     * call return without doing anything.
     */
    public static void showLoadingState(UpdatesFragment fragment, View rootView) {
        if (rootView == null) return;
        rootView.findViewById(R.id.err).setVisibility(View.GONE);
        rootView.findViewById(R.id.err_blank).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.bar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.background_color).setBackgroundColor(fragment.getBackgroundColor());
        fragment.showLogoAnimation(rootView);
    }

    /**
     * Shows the permission-denied panel in place of the logo. The retry button gets a listener
     * bound to this fragment and root view.
     */
    public static void showPermissionDenied(UpdatesFragment fragment, View rootView) {
        LinearLayout permissionLayout = rootView.findViewById(R.id.permission_denied_layout);
        permissionLayout.setVisibility(View.VISIBLE);
        ImageView imageView = rootView.findViewById(R.id.bar);
        imageView.setVisibility(View.GONE);
        Button retryButton = rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(
                new ViewClickListener(fragment, rootView, 0));
    }

    /**
     * Theme 4 gets a color value of 0, which is fully transparent. Every other theme gets 0xCC
     * alpha, about 80 percent opaque, in black for night mode or white otherwise.
     */
    public final int getBackgroundColor() {
        if (updateManager.getTheme() == 4) {
            return 0;
        }
        return Color.parseColor(com.bumptech.glide.e_2.isNightMode(requireContext()) ? "#CC000000" : "#CCffffff");
    }


    /**
     * The filter button is tinted with the accent color when any non-default filter is in force,
     * and with the secondary text color otherwise. The beta choice counts only while beta display
     * is enabled. A null button is ignored.
     */
    public final void updateFilterButtonTint(AppCompatImageButton button) {
        if (button == null) {
            return;
        }

        boolean showBeta = this.updateManager.isShowBeta();
        int tintAttr = android.R.attr.textColorSecondary;
        if (((SortOrder) this.filterState.sortOrder) != SortOrder.DEFAULT
                || (showBeta
                        && ((FilterChoice) this.filterState.betaMode) != FilterChoice.WHATEVER)
                || ((FilterChoice) this.filterState.signatureMode) != FilterChoice.WHATEVER) {
            tintAttr = R.attr.colorAccent;
        }

        button.setColorFilter(AndroidUtils.resolveColor(this.requireContext(), tintAttr));
    }

    /**
     * Rebuilds everything after new data arrives. It updates the pending-count badge and writes
     * every item to the cache. Then it redraws the full list with an empty query, so the search
     * text is not applied here.
     */
    public final void refreshUpdateList() {
        try {
            // The bottom navigation is looked up once and then reused. With no activity the
            // NullPointerException is caught and bottomNav stays null.
            if (bottomNav == null) {
                bottomNav = getActivity().findViewById(R.id.bottomnav_main);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ArrayList activeItems = new ArrayList();
        ArrayList inactiveItems = new ArrayList();
        int activeCount = 0;
        SharedPreferences ignoredVersionsPrefs = context.getSharedPreferences("ignored_versions", Context.MODE_PRIVATE);

        for (UpdateItem item : allItems) {
            // This split follows buildItemList so that the badge count matches the pending
            // section. Unlike buildItemList, it does not change the active flag, and it keeps null
            // items, which cacheItems then skips.
            if (item == null || item.packageName == null
                    || updaterPrefs.getInt(item.packageName, 1) == 0) {
                inactiveItems.add(item);
                continue;
            }

            String key = item.packageName + "___" + item.versionCode;
            if (ignoredVersionsPrefs.contains(key) && ignoredVersionsPrefs.getInt(key, 0) == 1) {
                inactiveItems.add(item);
            } else if (item.active) {
                activeItems.add(item);
                activeCount++;
            } else {
                inactiveItems.add(item);
            }
        }

        BadgeDrawable badge = null;
        // When bottomNav is null, getOrCreateBadge throws, the exception is caught and badge stays
        // null. The count update below is then skipped.
        try {
            badge = bottomNav.getOrCreateBadge(R.id.menu_update);
            int color = context.getResources().getColor(R.color.tbxRed);
            // Repaint the badge background only when the fill actually changes
            if (badge.getBackgroundColor() != color) {
                badge.setBackgroundColor(color);
            }
            badge.setBadgeTextColor(context.getResources().getColor(R.color.colorPureWhite));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (badge != null) {
            if (activeCount > 0) {
                badge.setNumber(Math.max(0, activeCount));
                badge.setVisible(true);
            } else {
                // With nothing pending the number is cleared and the badge is hidden.
                badge.clearNumber();
                badge.setVisible(false);
            }
        }

        // Both groups are cached before the views are rebuilt, so pending and non-pending items
        // alike are stored under their cache keys.
        cacheItems(activeItems);
        cacheItems(inactiveItems);
        updatesContainer.removeAllViews();

        for (Object entry : buildItemList("")) {
            UpdateItem item = (UpdateItem) entry;
            UpdateItemView uiv = new UpdateItemView(this, context, getActivity());
            updatesContainer.addView(uiv.bind(item));
        }
    }

    @Override
    public final void onApplyConfig(ComplexFilterConfig config) {
        this.filterConfig = config;
        // The state starts from defaults, so any filter missing from the config resets to DEFAULT,
        // ascending or WHATEVER.
        FilterState state = new FilterState();
        state.sortOrder = SortOrder.DEFAULT;
        state.sortAscending = true;
        state.betaMode = FilterChoice.WHATEVER;
        state.signatureMode = FilterChoice.WHATEVER;
        Iterator filterIterator = config.filters().iterator();

        // The body makes a single pass. The inner loop reads every filter, then the state is
        // committed and the method returns.
        while (true) {
            while (filterIterator.hasNext()) {
                FilterConfig filter = (FilterConfig) filterIterator.next();
                if (filter instanceof SingleChoiceFilterConfig) {
                    SingleChoiceFilterConfig singleFilter =
                            (SingleChoiceFilterConfig) filter;
                    String filterId = singleFilter.id();
                    byte filterIndex = -1;
                    // Filter ids are mapped to an index first. An id that is neither "beta" nor
                    // "signature_mismatch" leaves the index at -1, and that filter is ignored.
                    switch (filterId) {
                        case "beta":
                            filterIndex = 0;
                            break;
                        case "signature_mismatch":
                            filterIndex = 1;
                            break;
                    }

                    FilterChoice choice;
                    String optionId;
                    switch (filterIndex) {
                        case 0:
                            optionId = singleFilter.getSelectedOption().id();
                            byte betaChoiceIndex = -1;
                            // Only the option ids "yes" and "no" select YES or NO. Any other id
                            // gives WHATEVER. For example, "any" leaves beta unfiltered.
                            switch (optionId) {
                                case "yes":
                                    betaChoiceIndex = 1;
                                    break;
                                case "no":
                                    betaChoiceIndex = 0;
                                    break;
                            }

                            switch (betaChoiceIndex) {
                                case 0:
                                    choice = FilterChoice.NO;
                                    break;
                                case 1:
                                    choice = FilterChoice.YES;
                                    break;
                                default:
                                    choice = FilterChoice.WHATEVER;
                            }

                            state.betaMode = choice;
                            break;
                        case 1:
                            optionId = singleFilter.getSelectedOption().id();
                            byte signatureChoiceIndex = -1;
                            switch (optionId) {
                                case "yes":
                                    signatureChoiceIndex = 1;
                                    break;
                                case "no":
                                    signatureChoiceIndex = 0;
                                    break;
                            }

                            switch (signatureChoiceIndex) {
                                case 0:
                                    choice = FilterChoice.NO;
                                    break;
                                case 1:
                                    choice = FilterChoice.YES;
                                    break;
                                default:
                                    choice = FilterChoice.WHATEVER;
                            }

                            state.signatureMode = choice;
                            break;
                    }
                } else if (filter instanceof SortFilterConfig) {
                    SortFilterConfigOption selectedSortOption =
                            ((SortFilterConfig) filter).getSelectedOption();
                    // The direction is taken from the selected option. An unknown sort id falls
                    // back to DEFAULT and forces ascending, because DEFAULT keeps the original
                    // order.
                    state.sortAscending = selectedSortOption.ascending();
                    String sortId = selectedSortOption.id();
                    switch (sortId) {
                        case "name":
                            state.sortOrder = SortOrder.NAME;
                            break;
                        case "version_code_delta":
                            state.sortOrder = SortOrder.VERSION_CODE_DELTA;
                            break;
                        case "package":
                            state.sortOrder = SortOrder.PACKAGE;
                            break;
                        default:
                            state.sortOrder = SortOrder.DEFAULT;
                            state.sortAscending = true;
                    }
                }
            }

            this.filterState = state;
            // The choices are stored as enum ordinals, so the saved numbers depend on the
            // declaration order of SortOrder and FilterChoice. apply writes asynchronously, while
            // this.filterState already holds the new values.
            filterPrefs
                    .edit()
                    .putInt("sort", ((SortOrder) state.sortOrder).ordinal())
                    .putBoolean("sort_ascending", state.sortAscending)
                    .putInt("beta", ((FilterChoice) state.betaMode).ordinal())
                    .putInt("signature_mismatch", ((FilterChoice) state.signatureMode).ordinal())
                    .apply();
            Context ctx = requireContext();
            FilterState fs = this.filterState;
            boolean isMultipleVersionsMode = updateManager.isShowBeta();
            // Sent only when analytics is enabled. Because && binds tighter than ||,
            // has_active_filters follows the same rule as the button tint: the beta choice counts
            // only when beta display is on.
            if (AnalyticsReporter.isAnalyticsEnabled(ctx)) {
                HashMap<String, Object> params = new HashMap<>();
                SortOrder sortOrder = (SortOrder) fs.sortOrder;
                FilterChoice betaMode = (FilterChoice) fs.betaMode;
                FilterChoice signatureMode = (FilterChoice) fs.signatureMode;
                String logSortOrder = sortOrder == SortOrder.NAME ? "name"
                        : sortOrder == SortOrder.PACKAGE ? "package"
                        : sortOrder == SortOrder.VERSION_CODE_DELTA ? "version_code_delta"
                        : "default";
                boolean isDefaultSort = sortOrder == SortOrder.DEFAULT;
                boolean isDefaultBeta = betaMode == FilterChoice.WHATEVER;
                boolean isDefaultSignature = signatureMode == FilterChoice.WHATEVER;
                params.put("sort", logSortOrder);
                params.put("sort_ascending", fs.sortAscending);
                params.put("beta", betaMode == FilterChoice.YES ? "yes"
                        : betaMode == FilterChoice.NO ? "no" : "whatever");
                params.put("signature_mismatch", signatureMode == FilterChoice.YES ? "yes"
                        : signatureMode == FilterChoice.NO ? "no" : "whatever");
                params.put("has_active_filters", !isDefaultSort || isMultipleVersionsMode && !isDefaultBeta || !isDefaultSignature);
                params.put("beta_filter_available", isMultipleVersionsMode);
                AppMetrica.reportEvent("update_filter_applied", params);
            }

            // The tint and list refresh need the fragment's view. When the view is gone, the state
            // has already been saved and nothing more is done.
            if (this.getView() != null) {
                this.updateFilterButtonTint(this.getView().findViewById(R.id.button_update_filter));
            }

            if (this.getView() == null) {
                return;
            }

            EditText searchEditText = this.getView().findViewById(R.id.search_update);
            String searchQuery = searchEditText == null ? "" : searchEditText.getText().toString();
            // With an empty search, the full rebuild runs, which also updates the badge and the
            // cache. Otherwise only the matching rows are redrawn for the current query.
            if (searchQuery.length() == 0) {
                this.refreshUpdateList();
            } else {
                this.showItems(searchQuery);
            }

            return;
        }
    }
}
