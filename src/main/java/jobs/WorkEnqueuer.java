/*
 * Binds a context, a service component and a job id, and passes each intent to
 * JobIntentService.enqueueWork under them.
 */
package jobs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Hands work to a JobWorker service under its job id.
 */
public final class WorkEnqueuer {
    public final Context context;
    public final ComponentName component;
    public int jobId;

    public WorkEnqueuer(Context context, ComponentName component, int jobId) {
        this.context = context;
        this.component = component;
        this.jobId = jobId;
    }

    /**
     * Replaces the id outright; every later enqueueWork call uses the new one.
     */
    public void ensureJobId(int jobId) {
        this.jobId = jobId;
    }

    public void enqueueWork(Intent work) {
        JobIntentService.enqueueWork(context, component, jobId, work);
    }
}
