/*
 * Shows or hides a view as the edited text turns non-empty or empty. The int mode, fixed at
 * construction, chooses which view class is expected and how it is handled. Only onTextChanged
 * acts, and beforeTextChanged and afterTextChanged do nothing in any mode.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

public final class SearchTextWatcher2 implements TextWatcher {
    public final int mode;
    /**
     * The runtime class must suit mode: AppCompatImageButton for 0, the androidx.appcompat
     * SearchViewInternals for 1, and the material SearchViewInternals for any other value; a
     * mismatch throws ClassCastException on the first text change.
     */
    public final android.view.View view;

    public SearchTextWatcher2(android.view.View view, int mode) {
        super();
        this.mode = mode;
        this.view = view;
    }

    private final void ignoreEditableAfter(Editable editable) {
        return;
    }

    private final void ignoreChangeB(int start, int before, int count, CharSequence text) {
        return;
    }

    private final void ignoreChangeC(int start, int before, int count, CharSequence text) {
        return;
    }

    private final void ignoreEditable(Editable editable) {
        return;
    }

    private final void ignoreChangeA(int start, int before, int count, CharSequence text) {
        return;
    }

    private final void ignoreEditableBefore(Editable editable) {
        return;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0 -> {
            }
            case 1 -> {
            }
            case 2 -> {
            }
            default -> {
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        switch (mode) {
            case 0 -> {
            }
            case 1 -> {
            }
            case 2 -> {
            }
            default -> {
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        switch (mode) {
            case 0 -> {
                View endIconView = (AppCompatImageButton) view;
                // Non-empty text makes the button VISIBLE; empty text uses GONE, so the button
                // also gives up its layout space.
                if (text.length() > 0) endIconView.setVisibility(android.view.View.VISIBLE);
                else endIconView.setVisibility(android.view.View.GONE);
            }

            case 1 -> {
                androidx.appcompat.widget.SearchViewInternals theView = (androidx.appcompat.widget.SearchViewInternals) view;


                // Emptiness is judged from the text of theView.p, not from the text argument, and
                // that text is stored in theView.V before the check.
                boolean isEmpty = TextUtils.isEmpty(theView.V = theView.p.getText());

                theView.v(!isEmpty);

                // w is shown and u hidden only when U is true, N is false and the text is empty;
                // in every other case w is hidden and u keeps its current visibility.
                if (theView.U && !theView.N && isEmpty) {
                    theView.u.setVisibility(View.GONE);
                    theView.w.setVisibility(View.VISIBLE);
                } else {
                    theView.w.setVisibility(View.GONE);
                }

                theView.r();
                theView.u();
                text.toString();
            }

            default -> {
                // Mode 2 has no case of its own here, so it shares this branch with every value
                // other than 0 and 1.
                com.google.android.material.search.SearchViewInternals searchView = (com.google.android.material.search.SearchViewInternals) view;

                View searchButton = searchView.l;

                if (text.length() > 0) {
                    searchButton.setVisibility(android.view.View.VISIBLE);
                } else {
                    searchButton.setVisibility(android.view.View.GONE);
                }
            }
        }
    }


}
