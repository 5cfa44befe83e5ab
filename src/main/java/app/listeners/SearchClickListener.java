/*
 * Handles search buttons of two fragments, choosing behaviour by the action code fixed at
 * construction. Action 0 opens a web search for a query; the other actions reset a search box and
 * differ only in the fragment type supplying the activity for hiding the keyboard.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.jalnorix.AndroidUtils;
import app.settings.BackupFragment;

import ru.jalvatra.tapk.R;

/**
 * For action 0, data is a String and fragment is an UpdatesFragment. For action 1, data is an
 * EditText in an UpdatesFragment. Any other action expects an EditText in a BackupFragment.
 */
public final class SearchClickListener implements View.OnClickListener {

    public final int action;
    public final Fragment fragment;
    public final Object data;

    public SearchClickListener(final Fragment fragment, final Object data, final int action) {
        this.action = action;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void onClick(final View v) {
        switch (this.action) {
            case 0 : {
                final UpdatesFragment f = (UpdatesFragment) this.fragment;
                final String url;
                try {
                    // Form-encodes the query for a URL, so "foo bar" becomes "foo+bar", appended
                    // straight to the search link resource. Every Java platform must support
                    // UTF-8, so the catch only satisfies the checked exception.
                    url = URLEncoder.encode((String) this.data, "UTF-8");
                } catch (final UnsupportedEncodingException problem) {
                    throw new RuntimeException(problem);
                }
                final String address = f.getString(R.string.about_search_link);
                AndroidUtils.openLink(f.getContext(), v, address + url, false);
                break;
            }
            case 1 : {
                final EditText searchText = (EditText) this.data;
                // Text is cleared before focus is dropped and the keyboard hidden, leaving the box
                // empty and idle.
                searchText.setText("");
                searchText.clearFocus();
                AndroidUtils.hideKeyboard(((UpdatesFragment) this.fragment).requireActivity());
                break;
            }
            default: { //CLOSE SEARCH BACKUP
                final EditText searchText = (EditText) this.data;
                searchText.setText("");
                searchText.clearFocus();
                AndroidUtils.hideKeyboard(((BackupFragment) this.fragment).requireActivity());
            }
        }
    }

}
