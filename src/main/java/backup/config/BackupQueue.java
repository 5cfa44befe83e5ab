package backup.config;

import java.util.ArrayList;
import java.util.List;

import config.BackupConfig;

/** The apps of a batch backup, taken in order. */
public final class BackupQueue {
    public final ArrayList<BackupConfig> items;
    private int next;

    public BackupQueue(List<BackupConfig> items) {
        this.items = new ArrayList<>(items);
    }

    /** Null once every item was taken. */
    public BackupConfig next() {
        return next < items.size() ? items.get(next++) : null;
    }
}
