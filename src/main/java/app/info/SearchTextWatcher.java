/*
 * Reacts to typing in a search box for two screens, chosen by mode. In mode 0 the target is a
 * ServicesActivity: every change stores the trimmed query, shows the clear button only for a
 * non-empty query and reruns the activity's filter, while afterTextChanged does nothing. In other
 * modes the target is a BackupFragment: onTextChanged toggles the clear button on the raw length,
 * and afterTextChanged passes the full text to the fragment's filter helper when its search is
 * enabled.
 */
package app.info;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageButton;

import app.settings.BackupFragment;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final ImageButton clearButton;
    public final int mode;
    public final Object target;

    public SearchTextWatcher(Object target, ImageButton clearButton, int mode) {
        this.mode = mode;
        this.target = target;
        this.clearButton = clearButton;
    }

    private void onAfterText(Editable editable) {
    }

    private void onBeforeText(int start, int count, int after, CharSequence charSequence) {
    }

    private void onTextChange(int start, int before, int count, CharSequence charSequence) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                return;
            default:
                // The target must be a BackupFragment here, and the clear button an
                // AppCompatImageButton for onTextChanged.
                BackupFragment backupFragment = (BackupFragment) this.target;
                // With search disabled, typing still toggles the clear button but filters nothing.
                if (backupFragment.searchEnabled) {
                    backupFragment.filterHelper.filter(editable.toString());
                    return;
                }
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.mode) {
            case 0:
                ServicesActivity servicesActivity = (ServicesActivity) this.target;
                // Null text counts as an empty query. The text is trimmed, so spaces alone keep
                // the clear button hidden.
                servicesActivity.searchQuery = charSequence == null ? "" : charSequence.toString().trim();
                this.clearButton.setVisibility(servicesActivity.searchQuery.isEmpty() ? View.GONE : View.VISIBLE);
                servicesActivity.applyFilter();
                return;
            default:
                // The length is not trimmed, so a single space shows the clear button, unlike mode
                // 0.
                if (charSequence.length() > 0) {
                    ((AppCompatImageButton) this.clearButton).setVisibility(View.VISIBLE);
                    return;
                } else {
                    ((AppCompatImageButton) this.clearButton).setVisibility(View.GONE);
                    return;
                }
        }
    }
}
