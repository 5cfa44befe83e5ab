/*
 * Shows one backed-up app as a RecyclerView list: position 0 is a header row bound to data.app,
 * and each later position is one entry of data.apks, read as MediaMetadata. getItemKey gives every
 * row a string key, and that key feeds both the item id and the selection title, so selection
 * stays tied to row content rather than position. STORE_NAMES maps installer package names to
 * display names for other code to use. collectAbis is a static helper that lists native ABI
 * folders found in an installed package's APK files. Recycling a row also tries to unregister the
 * shared receiver from context before the holder is unbound.
 */
package app.installer.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipFile;

import adb.pairing.MediaMetadata;
import app.backup.BackupAppsState;
import app.settings.BackupManageAppFragment;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionAdapter;
import ru.jalvatra.tapk.adapters.selection.SelectionTracker;

public final class BackupAppDetailsAdapter extends SelectionAdapter {

    // Installer package name -> display name of the store it belongs to.
    public static final StoreNameMap STORE_NAMES;

    static {
        // The map is filled in full before it is published to STORE_NAMES. Two Xiaomi package
        // names share one display name.
        final var map = new StoreNameMap();
        map.put("ru.jalvatra.tapk", "Example Store");
        map.put("com.android.vending", "Google Play");
        map.put("com.huawei.appmarket", "AppGallery");
        map.put("com.google.android.packageinstaller", "Системный установщик");
        map.put("dev.imranr.obtainium", "Obtainium");
        map.put("com.vivo.appstore", "Vivo App Store");
        map.put("com.oppo.market", "Oppo Market");
        map.put("com.sec.android.app.samsungapps", "Samsung App Store");
        map.put("com.xiaomi.mipicks", "Xiaomi App Store");
        map.put("com.xiaomi.market", "Xiaomi App Store");
        map.put("org.fdroid.fdroid", "F-Droid");
        map.put("ru.vk.store", "RuStore");
        map.put("com.aurora.store", "Aurora Store");
        map.put("com.apkcombo.app", "ApkCombo Installer");
        STORE_NAMES = map;
    }

    public ActionReceiver receiver;
    public @Nullable BackupAppsState data;
    public Context context;
    public LayoutInflater inflater;
    public SimpleDateFormat dateFormat;
    public @Nullable BackupManageAppFragment host;

    public BackupAppDetailsAdapter(
            @NonNull SelectionTracker selection,
            @NonNull LifecycleOwner lifecycle) {
        super(selection, lifecycle);
    }

    @Override
    public int getItemCount() {
        final var state = data;
        // One extra row holds the header. When data is null there are no rows at all, not even the
        // header.
        return state == null ? 0 : (state.apks.size() + 1);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the row key, so a row keeps its id when the apks list shifts.
        return getItemKey(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is a backup row; onCreateViewHolder picks a layout from
        // these two values.
        return position == 0? 0 : 1;
    }

    @Override
    public @NonNull String getTitle(int position) {
        return getItemKey(position);
    }

    public @NonNull String getItemKey(int position) {
        // The header uses a fixed key that cannot clash with the "uri@description" form used for
        // backup rows.
        if (position == 0)
            return "BackupAppDetailsAdapter.Header";
        final var item = getItem(position);
        // For example, icon URI "u" and description "d" give the key "u@d".
        return item.getIconUri() + "@" + item.getDescription();
    }

    public @NonNull MediaMetadata getItem(int position) {
        // Position is shifted by one for the header, so position 1 reads apks index 0. This needs
        // data to be non-null, which holds whenever getItemCount is above zero.
        return (MediaMetadata) data.apks.get(position - 1);
    }

    // Collects the ABI folder names found under lib/ in the base and split APKs of the package.
    @NonNull
    public static String collectAbis(BackupAppDetailsAdapter adapter, @NonNull PackageManager pm, @NonNull String packageName) {
        final var context = adapter.context;
        try {
            final var info = pm.getApplicationInfo(packageName, 0);
            final var abis = new HashSet<String>();
            final var apks = new ArrayList<String>();
            // The base APK is scanned first, then each non-null split.
            apks.add(info.sourceDir);
            if (info.splitSourceDirs != null) {
                for (final var split : info.splitSourceDirs) {
                    if (split != null)
                        apks.add(split);
                }
            }
            for (final var apk : apks) {
                // Each APK is opened on its own. If one fails to open or read, the exception is
                // ignored and the remaining APKs are still scanned.
                try (ZipFile zip = new ZipFile(apk)) {
                    final var entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        final var entry = entries.nextElement();
                        final var name = entry.getName();
                        if (name.startsWith("lib/")) {
                            // "lib/arm64-v8a/libx.so" splits into ["lib", "arm64-v8a", "libx.so"],
                            // so parts[1] is the ABI. A bare "lib/" gives ["lib"] because split
                            // drops trailing empty strings, so it is skipped. The HashSet removes
                            // duplicates across splits.
                            final var parts = name.split("/");
                            if (parts.length > 1) {
                                abis.add(parts[1]);
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }
            // The joined order follows HashSet iteration, so it is not fixed.
            return abis.isEmpty()? context.getString(R.string.app_info_unknown_abi) : TextUtils.join(", ", abis);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the package is not installed, which gives the same unknown-ABI text as
        // finding no lib/ entries.
        return context.getString(R.string.app_info_unknown_abi);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return switch (viewType) {
            case 0 -> new AppDetailsViewHolder(this, inflater.inflate(R.layout.item_backup_app_details_header, parent, false));
            case 1 -> new BackupDetailsViewHolder(this, inflater.inflate(R.layout.item_backup_app_details_backup, parent, false));
            default -> throw new IllegalArgumentException("Unknown viewType - %s".formatted(viewType));
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Both created holder types are cast to BackupAppDetailsViewHolder here, so each must be
        // of that type.
        final var holder = (BackupAppDetailsViewHolder) viewHolder;
        // The superclass bind runs first to apply selection state, then the row data is bound.
        super.onBindViewHolder(holder, position);
        if (position == 0)
            holder.bind(data.app);
        else
            holder.bind(getItem(position));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        final var holder = (BackupAppDetailsViewHolder) viewHolder;
        super.onViewRecycled(holder);
        // Any failure to unregister is ignored, so the holder is still unbound. receiver is
        // cleared only after a successful unregister.
        try {
            context.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {}
        holder.unbind();
    }
}
