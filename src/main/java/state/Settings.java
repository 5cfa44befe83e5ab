package state;

import callbacks.Callback;

import filetree.TreeCollector;

import java.util.List;

/**
 * Immutable holder that groups an enabled flag, a count, an entry list, a TreeCollector and a
 * Callback. The list reference is stored as given.
 */
public final class Settings {
    public final boolean enabled;
    public final int maxCount;
    public final List entries;
    public final TreeCollector source;
    public final Callback callback;

    public Settings(boolean enabled, int maxCount, List entries, TreeCollector source, Callback callback) {
        this.enabled = enabled;
        this.maxCount = maxCount;
        this.entries = entries;
        this.source = source;
        this.callback = callback;
    }
}
