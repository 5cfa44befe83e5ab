package com.bumptech.glide;

import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import app.ui.dialogs.BottomSheetAdapter;
import app.ui.dialogs.SelectionCallback;

import ru.jalvatra.tapk.R;

/**
 * The app's merged helper class of static theme helpers.
 */
public abstract class e_2 {

    /**
     * Copies the parts of source into their own folder under cache/microg-installer (which cleaning
     * the installer sessions empties), for the microG store to read through the FileProvider: part
     * i as i.apk, each reported to progress as it goes.
     */
    public static app.util.StagedInstall stageApksForMicroG(Context context, String id, app.source.ApkSource source,
            WriteProgress progress) throws java.io.IOException {
        java.io.File dir = new java.io.File(new java.io.File(context.getCacheDir(), "microg-installer"), id);
        if (!dir.mkdirs()) throw new java.io.IOException("Cannot create " + dir);
        int count = source.getCount();
        for (int i = 0; i < count; i++) {
            progress.publishWriteProgress(i + 1, count, source.getName(i), source.getSize(i));
            try (java.io.InputStream in = source.openInputStream(i);
                 java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(dir, i + ".apk"))) {
                streams.StreamUtils.copy(in, out);
            }
        }
        android.content.pm.PackageInfo info = context.getPackageManager().getPackageArchiveInfo(new java.io.File(dir, "0.apk").getPath(), 0);
        if (info == null) {
            streams.StreamUtils.deleteRecursively(dir);
            throw new IllegalArgumentException("Can't extract app information from " + source.getSourceName());
        }
        return new app.util.StagedInstall(info.packageName, dir);
    }

    /** Hears of each part that stageApksForMicroG writes (UiActionHandler kind 0 shows it in the session list). */
    public interface WriteProgress {
        void publishWriteProgress(int index, int total, String fileName, long size);
    }

    /** True for a folder that stageApksForMicroG made, so that only those are ever deleted. */
    public static boolean isMicroGStagingDir(Context context, java.io.File dir) {
        try {
            return dir != null && dir.getCanonicalFile().getParentFile() != null
                    && dir.getCanonicalFile().getParentFile().equals(new java.io.File(context.getCacheDir(), "microg-installer").getCanonicalFile());
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The theme's colour for attr, or fallbackColorRes when the theme has none. */
    public static int resolveThemeColor(Context context, int attr, int fallbackColorRes) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
        }
        return ContextCompat.getColor(context, fallbackColorRes);
    }

    /** The window background colour of the theme (white when it has none). */
    public static int getBackgroundColor(Context context) {
        return resolveThemeColor(context, android.R.attr.colorBackground, android.R.color.white);
    }

    /** The surface colour of the theme, for buttons on the background. */
    public static int getSurfaceColor(Context context) {
        return resolveThemeColor(context, com.google.android.material.R.attr.colorSurface, android.R.color.white);
    }

    /** The primary text colour of the theme. */
    public static int getPrimaryTextColor(Context context) {
        android.content.res.TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = array.getColor(0, android.graphics.Color.BLACK);
        array.recycle();
        return color;
    }

    /** color with its alpha set to alpha (0..1). */
    public static int withAlpha(int color, float alpha) {
        return (Math.round(alpha * 255) << 24) | (color & 0xFFFFFF);
    }

    /**
     * True when the context's configuration is in night mode, so the dark variants are used.
     */
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The colour of a colour resource in the context's theme.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * A backup's file name, without extension: the segments of format (PACKAGE, NAME, VERSION,
     * CODE, joined by "_") filled from app. "PACKAGE_VERSION_CODE" gives "com.example_1.0_10".
     */
    public static String buildBackupFileName(String format, apps.AppInfo app) {
        StringBuilder name = new StringBuilder();
        for (String segment : format.split("_")) {
            String value = switch (segment) {
                case "PACKAGE" -> app.packageName;
                case "NAME" -> app.name;
                case "VERSION" -> app.versionName;
                case "CODE" -> String.valueOf(app.versionCode);
                default -> null;
            };
            if (value == null) continue;
            if (name.length() > 0) name.append('_');
            name.append(value);
        }
        return name.toString();
    }

    /**
     * Builds and shows a single-choice bottom sheet: a title, an optional summary and one row per
     * DialogItem, with the row whose value is selected checked. The list sits as the first child
     * of the content container, where a screen can swap its adapter while the sheet shows.
     */
    public static BottomSheetDialog showSingleChoiceSheet(Context context, CharSequence title, CharSequence summary, ArrayList items, int selected, SelectionCallback listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View root = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog_base, null);
        ((TextView) root.findViewById(R.id.tv_bottom_sheet_dialog_base_title)).setText(title);
        TextView summaryView = root.findViewById(R.id.tv_bottom_sheet_dialog_base_summary);
        summaryView.setText(summary);
        summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new BottomSheetAdapter(context, dialog, items, selected, listener));
        ((FrameLayout) root.findViewById(R.id.container_bottom_sheet_dialog_base_content)).addView(list);
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    /**
     * The style that shows a theme (1 auto, 2 day, 3 night, 4 seasonal, 5 dynamic), for example
     * in the theme's icon.
     */
    public static int getThemeStyle(Context context, int theme) {
        switch (theme) {
            case 2:
                return R.style.Theme_MaterialComponents_Light;
            case 3:
                return R.style.Theme_MaterialComponents;
            case 4:
                return R.style.Theme_Tapk_Seasonal;
            case 5:
                return R.style.Theme_Material3_DynamicColors_DayNight;
            default:
                return R.style.AppTheme;
        }
    }

    /** Opens this app's notification settings, where notifications can be turned back on. */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The signature permission that keeps a receiver registered as not exported (before API 33)
     * to this app; the manifest must declare it.
     */
    public static String getReceiverPermission(Context context) {
        String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        if (ContextCompat.checkSelfPermission(context, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Permission " + permission + " is required to receive broadcasts");
        }
        return permission;
    }
}
