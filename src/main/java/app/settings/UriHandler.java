/*
 * Base fragment whose openUri ignores the Settings argument and simply delegates to handleUri.
 */
package app.settings;

import android.net.Uri;

import state.Settings;

public abstract class UriHandler extends BaseLayoutFragment {
    public abstract void handleUri(Uri uri);

    public void openUri(Uri uri, Settings settings) {
        handleUri(uri);
    }
}
