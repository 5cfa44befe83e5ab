/*
 * Handles clicks for five unrelated screens; the kind given at construction selects the branch,
 * and that branch casts target, holder and extra to the types it expects. Kind 0 records that the
 * terms were accepted on the main activity and then runs or defers any pending incoming file.
 * Kinds 1 and 2 act on a RecyclerView row: kind 1 expands or collapses a permission row, and kind
 * 2 forwards a file row click. Kind 3 hands the click to the single-choice filter's view holder,
 * and any other kind hands it to the sort filter's view holder. The creator must pass objects that
 * match the kind, or the cast fails with ClassCastException when the click happens.
 */
package app.listeners;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.jalnorix.AppPreferences;
import app.filebrowser.FileAdapter;
import app.filebrowser.FileViewHolder;
import app.filebrowser.events.FileItemClickListener;
import app.info.InfoAdapter;
import app.info.PermissionItem;
import app.info.PermissionViewHolder;
import state.Settings;

import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfigOption;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.ui.SingleChoiceFilterConfigViewHolder;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfigOption;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.ui.SortFilterConfigViewHolder;
import ru.jalvatra.tapk.ui.activities.MainActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Values 0 to 3 pick named branches; every other value, negative ones included, falls to the
     * sort-filter branch.
     */
    public final int kind;
    /**
     * Read as MainActivity, InfoAdapter, FileAdapter, SingleChoiceFilterConfigViewHolder or
     * SortFilterConfigViewHolder, depending on kind; holder and extra are cast the same way per
     * branch.
     */
    public final Object target;
    public final Object holder;
    public final Object extra;

    public ActionClickListener2(Object target, Object holder, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.holder = holder;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.kind;
        Object extra = this.extra;
        Object holder = this.holder;
        Object target = this.target;
        switch (mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                AppPreferences appPreferences = (AppPreferences) holder;
                View acceptView = (View) extra;
                // apply() makes the flag visible to later reads in this process at once and writes
                // it to disk in the background.
                appPreferences.preferences.edit().putBoolean("accepted", true).apply();
                acceptView.setVisibility(View.GONE);
                mainActivity.reportSettings(appPreferences);
                // While a file is still loading, the pending URI and settings stay in place and
                // pendingFlag marks them for later; the pending request is not started here.
                if (mainActivity.loadingFile) {
                    mainActivity.pendingFlag = true;
                    return;
                }
                // The pending fields are taken and cleared before handling, so a second click
                // finds pendingUri null and does nothing.
                Uri uri = mainActivity.pendingUri;
                Settings settings = mainActivity.pendingInstall;
                mainActivity.pendingUri = null;
                mainActivity.pendingInstall = null;
                mainActivity.pendingFlag = false;
                if (uri != null) {
                    mainActivity.handleIncomingUri(uri, settings);
                    return;
                }
                return;
            case 1:
                InfoAdapter infoAdapter = (InfoAdapter) target;
                PermissionViewHolder permissionViewHolder = (PermissionViewHolder) holder;
                PermissionItem permissionItem = (PermissionItem) extra;
                infoAdapter.getClass();
                // -1 is RecyclerView.NO_POSITION, which a holder reports while it has no adapter
                // position; such clicks are dropped.
                int absoluteAdapterPosition = permissionViewHolder.getAbsoluteAdapterPosition();
                if (absoluteAdapterPosition != -1) {
                    // Flipping the item's flag and then calling notifyItemChanged rebinds only
                    // that row, so its expanded state is redrawn.
                    permissionItem.expanded = !permissionItem.expanded;
                    infoAdapter.notifyItemChanged(absoluteAdapterPosition);
                    return;
                }
                return;
            case 2:
                FileAdapter fileAdapter = (FileAdapter) target;
                FileViewHolder fileViewHolder = (FileViewHolder) holder;
                // The binding-adapter position is counted within the adapter that bound this
                // holder, which is the index the file listener receives.
                int bindingAdapterPosition = fileViewHolder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    // With no listener registered the click is ignored; extra must be the
                    // RecyclerView that owns the row.
                    FileItemClickListener listener = fileAdapter.itemClickListener;
                    if (listener != null) {
                        listener.onItemClicked((RecyclerView) ((ViewGroup) extra), bindingAdapterPosition);
                    }
                }
                return;
            case 3:
                SingleChoiceFilterConfigViewHolder.onOptionClick((SingleChoiceFilterConfigViewHolder) target, (SingleChoiceFilterConfig) holder, (SingleChoiceFilterConfigOption) extra, view);
                return;
            default:
                // The argument order is reversed from kind 3: here holder is the option and extra
                // is the config.
                SortFilterConfigViewHolder.onOptionClick((SortFilterConfigViewHolder) target, (SortFilterConfigOption) holder, (SortFilterConfig) extra, view);
                return;
        }
    }
}
