// Smallest declaration of the work engine of androidx.core.app.JobIntentService (its
// package-private CompatJobEngine), which the merged processor code in app.info.InfoTask reads:
// b() hands out the next work item. jobs.JobWorker leaves it null and queues its work instead.
package e0;

public interface o {
    m_2 b();
}
