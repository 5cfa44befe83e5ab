// Smallest declaration of appcompat SearchView's private text-change internals (query text, the
// search field, the submit/voice buttons and their update steps) that the merged library watcher
// app.listeners.SearchTextWatcher2 (mode 1) compiles against; the app never installs that mode.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

public class SearchViewInternals extends SearchView {
    public CharSequence V;
    public EditText p;
    public boolean U;
    public boolean N;
    public View u;
    public View w;

    public SearchViewInternals(Context context) {
        super(context);
    }

    public void v(boolean hasText) {
    }

    public void r() {
    }

    public void u() {
    }
}
