/*
 * Callback receiving a URI, a backup result, or a cancellation.
 */
package adb.pairing;

import android.net.Uri;

import results.BackupResult;

public interface ResultHandler {

    void onUri(Uri uri);

    void onResult(BackupResult result);

    void onCancelled();

}
