/*
 * A Preference whose constructors turn a string array, or passed strings, into DialogItem rows and
 * open a single-choice bottom sheet with them, kept in picker. The first constructor delegates
 * with no enabled flags and variant 0. The array constructor sets a summary, and turns on the
 * storage check only for the limiter title. It adds icons and a dynamic-colour note for
 * theme_list, and builds no sheet when arrayResId is 1 or less. buildItems disables size options
 * larger than the free storage and, while checking storage, appends the free-space figure to the
 * first entry.
 */
package ru.jalvatra.tapk.ui.dialogs;

import strings.StringFormatter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.jalnorix.AndroidUtils;
import app.jalnorix.CircleIconDrawable;

import app.ui.dialogs.DialogItem;
import app.ui.dialogs.DialogListener;
import app.ui.dialogs.PreferenceCallback;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.color.DynamicColors;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ru.jalvatra.tapk.R;

import util.StorageModeResolver;

public class DialogPreferenceCurrent extends Preference {
    public BottomSheetDialog picker;
    public PreferenceCallback listener;
    /**
     * Free storage in GiB, formatted to one decimal when the preference is created; for example,
     * 5368709120 free bytes gives "5.0".
     */
    public final String totalStorageText = String.format(
            "%.1f", AndroidUtils.getFreeBytes() / (1024.0 * 1024.0 * 1024.0)
    );

    public DialogPreferenceCurrent(FragmentActivity activity, CharSequence title, int arrayResId, int selected) {
        this(activity, title, arrayResId, selected, null, 0);
    }

    /**
     * Returns one DialogItem per entry, with the entry's index as its position. summaries, enabled
     * and icons may be null or shorter than entries: missing summaries and icons become null, and
     * missing enabled flags count as true.
     */
    public final ArrayList buildItems(
        String[] entries,
        String[] summaries,
        boolean checkStorage,
        boolean[] enabled,
        Drawable[] icons
    ) {
        ArrayList items = new ArrayList();
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            boolean enabledItem = true;
            if (checkStorage) {
                // Only entries with a whole number followed by MB or GB as separate words take
                // part in the check; all other entries stay enabled.
                boolean hasMb = entry.matches(".*\\b\\d+\\s*MB\\b.*");
                boolean hasGb = entry.matches(".*\\b\\d+\\s*GB\\b.*");
                if (hasMb || hasGb) {
                    // Options naming a size above the reported storage are disabled
                    // Example: "2 GB" becomes "2" times 1073741824, which is 2147483648 bytes. The
                    // entry stays enabled only if free bytes are at least that. A unit that isn't
                    // at the end leaves the whole text for parsing.
                    String size = entry.toUpperCase().trim();
                    long multiplier;
                    if (size.endsWith("GB")) {
                        size = size.substring(0, size.length() - 2).trim();
                        multiplier = 1073741824L;
                    } else if (size.endsWith("MB")) {
                        size = size.substring(0, size.length() - 2).trim();
                        multiplier = 1048576L;
                    } else if (size.endsWith("KB")) {
                        size = size.substring(0, size.length() - 2).trim();
                        multiplier = 1024L;
                    } else {
                        multiplier = 1L;
                    }
                    long bytes;
                    try {
                        // Text that doesn't parse sets bytes to -1, so the comparison below is
                        // made against -1.
                        bytes = (long) (Double.parseDouble(size) * multiplier);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        bytes = -1L;
                    }
                    enabledItem = AndroidUtils.getFreeBytes() >= bytes;
                }
            }
            // Only the first entry gets the free-space text and a GB label joined to it, and only
            // when storage is checked.
            if (checkStorage && i == 0) {
                entry = StringFormatter.concat(entry, " (", totalStorageText, " GB)");
            }
            // The storage result and the caller's enabled flag go to the item as two separate
            // arguments.
            items.add(new DialogItem(
                entry,
                summaries != null && i < summaries.length ? summaries[i] : null,
                i,
                enabledItem,
                enabled == null || i >= enabled.length || enabled[i],
                icons != null && i < icons.length ? icons[i] : null
            ));
        }
        return items;
    }

    public DialogPreferenceCurrent(
        Context context,
        CharSequence title,
        int arrayResId,
        int selected,
        boolean[] enabled,
        int variant
    ) {
        super(context, null);
        boolean checkStorage;
        CharSequence summary;

        // The title is compared with the limiter and frequency setting titles to choose the
        // summary, and only the limiter turns on the storage check. Any other title gets no
        // summary.
        if (TextUtils.equals(title, context.getText(R.string.settings_main_limiter))) {
            summary = context.getText(R.string.settings_main_limiter_summary_simple);
            checkStorage = true;
        } else if (TextUtils.equals(title, context.getText(R.string.settings_main_freq))) {
            summary = context.getText(R.string.settings_main_freq_summary_simple);
            checkStorage = false;
        } else {
            summary = null;
            checkStorage = false;
        }

        // A resource id of 1 or less builds no sheet and leaves picker null.
        if (arrayResId > 1) {
            String[] entries = context.getResources().getStringArray(arrayResId);
            String[] summaries = null;
            // Only index 4 gets a summary, and only when theme_list is shown and dynamic colours are
            // unavailable.
            // Every other position stays null.
            if (arrayResId == R.array.theme_list && !DynamicColors.isDynamicColorAvailable()) {
                summaries = new String[entries.length];
                if (4 < entries.length) {
                    summaries[4] = context.getString(R.string.settings_dynamic_theme_unavailable);
                }
            }
            Drawable[] icons = null;
            // Theme entries get circle icons made from the colours StorageModeResolver returns;
            // entries beyond the colour array keep a null icon.
            if (arrayResId == R.array.theme_list) {
                int[] iconsColors = StorageModeResolver.getThemeIcons(5);
                icons = new Drawable[entries.length];
                for (int i = 0; i < icons.length && i < iconsColors.length; i++) {
                    icons[i] = CircleIconDrawable.create(context, iconsColors[i]);
                }
            }
            // The sheet reports the choice through a DialogListener with variant 0 here; the other
            // constructor uses 2.
            picker = com.bumptech.glide.e_2.showSingleChoiceSheet(
                    context,
                    title,
                    summary,
                    buildItems(entries, summaries, checkStorage, enabled, icons),
                    selected,
                    new DialogListener(this, 0)
            );
        }
    }

    public DialogPreferenceCurrent(
            Context context,
            CharSequence title,
            String[] entries,
            String[] summaries,
            int selected,
            boolean[] enabled
    ) {
        super(context, null);
        // Items are built without the storage check or icons, and the sheet has no summary.
        picker = com.bumptech.glide.e_2.showSingleChoiceSheet(
                context,
                title,
                null,
                buildItems(entries, summaries, false, enabled, null),
                selected,
                new DialogListener(this, 2)
        );
    }
}
