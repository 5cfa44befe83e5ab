/*
 * Holds the selected keys in one SelectionState and wraps it in a fresh SelectionUpdate on each
 * change, so LiveData observers such as SelectionAdapter redraw. updates starts out holding an
 * update of the empty state.
 */
package ru.jalvatra.tapk.adapters.selection;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collection;

/** Which keys of a list are selected; every change is posted to updates. */
public final class SelectionTracker {
    public final Object keyProvider;
    public final SelectionState state = new SelectionState();
    public final MutableLiveData<SelectionUpdate> updates = new MutableLiveData<>(new SelectionUpdate(state));

    public SelectionTracker(Object keyProvider) {
        this.keyProvider = keyProvider;
    }

    public boolean isSelected(String key) {
        return state.keys.contains(key);
    }

    public void setSelected(String key, boolean selected) {
        // Posts only when the set actually changed: selecting a key that is already selected, or
        // removing one that is absent, is silent.
        if (selected ? state.keys.add(key) : state.keys.remove(key)) {
            updates.setValue(new SelectionUpdate(state));
        }
    }

    public void setSelection(Collection<String> keys, boolean selected) {
        if (selected) {
            state.keys.addAll(keys);
        } else {
            state.keys.removeAll(keys);
        }
        // Unlike setSelected, this posts even when no key changed.
        updates.setValue(new SelectionUpdate(state));
    }

    public void clearSelection() {
        state.keys.clear();
        updates.setValue(new SelectionUpdate(state));
    }

    public ArrayList<String> getSelectedPackages() {
        // A copy, so callers can change it without touching the selection.
        return new ArrayList<>(state.keys);
    }
}
