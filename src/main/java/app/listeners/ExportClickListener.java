/*
 * Button handler for the TV export screen, where mode picks the action: 0 shares the activity's
 * export file, 1 replaces the activity's server with a fresh one, and any other value finishes the
 * activity. Sharing goes through a FileProvider content URI. It tries a type chosen from the file
 * extension, then a generic binary type. If neither share call succeeds, or the provider rejects
 * the file, it falls back to a create-document request so a copy can be saved. It reports the
 * share as unavailable when no app handles that request.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.util.Locale;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.TvExportActivity;

public final class ExportClickListener implements View.OnClickListener {
    public final int mode;
    public final TvExportActivity activity;

    public ExportClickListener(TvExportActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                // If there is no export file, or it is not a regular file, the click does nothing.
                if (activity.exportFile != null && activity.exportFile.isFile()) {
                    try {
                        Uri exportUri = FileProvider.getUriForFile(activity, "ru.jalvatra.tapk.fileprovider", activity.exportFile);
                        // Example: "Backup.APK" lowercases to "backup.apk" and gets the
                        // package-archive type, while "data.zip" or "notes.txt" are both labelled
                        // zip.
                        String mimeType = activity.exportFile.getName().toLowerCase(Locale.ROOT).endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip";

                        // A true result from shareFile ends the click; false falls through to the
                        // next attempt.
                        if (activity.shareFile(exportUri, mimeType)) {
                            return;
                        }

                        if (activity.shareFile(exportUri, "application/octet-stream")) {
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        // The file can't be shared through the provider; offer to save a copy instead.
                    }

                    // Reached after both share attempts returned false or the provider threw, so
                    // the save path is the last resort.
                    if (activity.exportFile != null && activity.exportFile.isFile()) {
                        Intent saveIntent = (new Intent("android.intent.action.CREATE_DOCUMENT")).addCategory("android.intent.category.OPENABLE").setType("application/octet-stream").putExtra("android.intent.extra.TITLE", activity.exportFile.getName());
                        if (saveIntent.resolveActivity(activity.getPackageManager()) == null) {
                            activity.statusText.setText(R.string.tv_export_share_unavailable);
                            activity.shareButton.requestFocus();
                        } else {
                            try {
                                // The result comes back to the activity under request code 21584,
                                // which identifies this save request.
                                activity.startActivityForResult(saveIntent, 21584);
                            } catch (ActivityNotFoundException e) {
                                activity.statusText.setText(R.string.tv_export_share_unavailable);
                                activity.shareButton.requestFocus();
                            }
                        }
                    }
                }
            }

            case 1 -> {
                // Stop the running server before starting a new one.
                if (activity.server != null) {
                    activity.server.close();
                    activity.server = null;
                }

                activity.startServer();
            }

            default -> {
                activity.finish();
            }
        }
    }
}
