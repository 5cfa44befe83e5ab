/*
 * Debounces typing in an updates search box: each edit schedules showItems 300 ms later through a
 * TaskRunnable of kind 0. Clearing the box skips the delay, hides the keyboard and refreshes the
 * full list at once.
 */
package app.listeners;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class SearchTextWatcher implements TextWatcher {

    public final UpdatesFragment fragment;
    public final EditText editText;
    public final Handler handler;

    public SearchTextWatcher(final UpdatesFragment fragment, final EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
        // Created without a looper, so it posts to the constructing thread's looper, which must
        // exist.
        this.handler = new Handler();
    }

    public TaskRunnable pendingUpdate;

    @Override
    public void afterTextChanged(final Editable s) {
        this.handler.removeCallbacks(this.pendingUpdate);
        if (s.length() != 0) {
            this.pendingUpdate = new TaskRunnable(this, 0, s);
            this.handler.postDelayed(this.pendingUpdate, 300);
        } else {
            final UpdatesFragment fragment = this.fragment;
            ((InputMethodManager) fragment.getContext().getSystemService("input_method"))
                    .hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
            fragment.refreshUpdateList();
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Each edit cancels the scheduled search at once and afterTextChanged reschedules it, so
        // only the last edit in a burst searches.
        this.handler.removeCallbacks(this.pendingUpdate);
    }

}
