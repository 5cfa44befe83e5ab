/*
 * Carries the update list, whether any labelled update was cached before ignore filtering, and the
 * time the cache was written, as loadCached fills it.
 */
package app.update;

import java.util.ArrayList;

public final class UpdateCheckResult {

    public final ArrayList<AvailableUpdate> updates;
    public final boolean hasUpdates;
    public final long updatedAt;

    public UpdateCheckResult(
            ArrayList<AvailableUpdate> updates,
            boolean hasUpdates,
            long updatedAt
    ) {
        this.updates = updates;
        this.hasUpdates = hasUpdates;
        this.updatedAt = updatedAt;
    }

}
