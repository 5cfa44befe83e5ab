package jobs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;

import app.info.InfoTask;
import e0.m_2;
import e0.o;

/**
 * The app's JobIntentService. Each intent it is handed goes on the queue {@link #e}, which
 * InfoTask's processor branch works through on the service's worker thread.
 */
public class JobWorker extends JobIntentService {
    /** Guards the enqueuing of work, as the library's own lock does. */
    public static final Object lock = new Object();

    /** The work engine; left null, so that InfoTask takes the work from the queue. */
    public o a;
    public final ArrayList<m_2> e = new ArrayList<>();

    public static WorkEnqueuer getWorkEnqueuer(Context context, ComponentName component, boolean hasJobId, int jobId) {
        return new WorkEnqueuer(context, component, jobId);
    }

    @Override
    public void onHandleWork(Intent intent) {
        synchronized (e) {
            e.add(new WorkItem(intent));
        }
        new InfoTask(this, 3).doInBackground(new Object[0]);
    }

    /**
     * The end of a processor run; the library keeps track of its own processor, so nothing is
     * left to do here.
     */
    public void c() {
    }

    static final class WorkItem implements m_2 {
        final Intent intent;

        WorkItem(Intent intent) {
            this.intent = intent;
        }

        @Override
        public Intent getIntent() {
            return intent;
        }

        @Override
        public void a() {
        }
    }
}
