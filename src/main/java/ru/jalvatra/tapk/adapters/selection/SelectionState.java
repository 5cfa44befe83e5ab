package ru.jalvatra.tapk.adapters.selection;

import java.util.HashSet;

/** The selected keys of a list. */
public final class SelectionState {
    public final HashSet<String> keys = new HashSet<>();
}
