package adb.pairing;

import java.util.ArrayList;
import java.util.HashMap;

import config.BackupConfig;

/** A batch backup's report: code 3 progress (counts and the last config), code 4 the end (the maps and results). */
public final class MultiBackupResult {
    public final String id;
    public final int code;
    public BackupConfig lastConfig;
    public int total;
    public int succeededCount;
    public int failedCount;
    public HashMap succeeded;
    public HashMap failed;
    public ArrayList results;

    public MultiBackupResult(String id, int code) {
        this.id = id;
        this.code = code;
    }
}
