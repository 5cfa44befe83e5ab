// Smallest declaration of the Material SearchView's package-private clear button that the merged
// library watcher app.listeners.SearchTextWatcher2 (mode 2 and others) compiles against; the app
// never installs those modes.
package com.google.android.material.search;

import android.content.Context;
import android.view.View;

public class SearchViewInternals extends SearchView {
    public View l;

    public SearchViewInternals(Context context) {
        super(context);
    }
}
