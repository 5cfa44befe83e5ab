package indexing;

/**
 * Kind 0 is the run when the backup tab opens, kind 1 a reindex that the user asked for; either
 * rebuilds the index only while "initial_indexing_run" is unset.
 */
public final class IndexerRunnable implements Runnable {
    public final BackupIndexer indexer;
    public final int kind;

    public IndexerRunnable(BackupIndexer indexer, int kind) {
        this.indexer = indexer;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (indexer.appPreferences.preferences.getBoolean("initial_indexing_run", false)) return;
        indexer.info.repository.rebuild();
        indexer.appPreferences.preferences.edit().putBoolean("initial_indexing_run", true).apply();
        indexer.info.notifyChanged(null);
    }
}
