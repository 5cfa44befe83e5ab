package results;

import adb.pairing.ResultHandler;

/** Receives what a BackupCallbackForwarder relays. */
public interface BackupInfo extends ResultHandler {
}
