/*
 * Holds one connection target whose host and port are fixed at construction, alongside public
 * mutable status fields.
 */
package adb.pairing;

import config.BackupConfig;

import java.util.ArrayList;
import java.util.Map;

public final class ConnectionInfo {

    public int retryCount;
    public final String host;
    public final int port;
    public ArrayList pending;
    public int state;
    public int errorCode;
    public BackupConfig source;
    public Map params;
    public Map headers;

    /**
     * Only host and port are set here; every other field keeps its Java default, zero or null.
     */
    public ConnectionInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
