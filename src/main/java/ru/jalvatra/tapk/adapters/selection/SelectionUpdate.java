package ru.jalvatra.tapk.adapters.selection;

/** Posted after each change of a selection. */
public final class SelectionUpdate {
    public final SelectionState state;

    public SelectionUpdate(SelectionState state) {
        this.state = state;
    }
}
