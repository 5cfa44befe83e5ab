/*
 * Handles an incoming broadcast by queuing work for YourBackgroundService through JobWorker's
 * enqueuer. A boot-completed broadcast also marks the work intent with a flag and asks the updates
 * widget to refresh before the work is queued.
 */
package ru.jalvatra.tapk.common;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jobs.JobWorker;
import jobs.WorkEnqueuer;

import ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {

		Log.d("PUSHSERVICE", "Alarm received. Starting JobIntentService...");

		// Create an Intent to be handled by the JobIntentService
		Intent workIntent = new Intent(context, YourBackgroundService.class);

		// A null intent is treated as an ordinary alarm, so work is still queued.
		if ((intent != null) && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

			Log.d("PUSHSERVICE", "Boot completed....");
			workIntent.putExtra("BOOT_COMPLETED_TAG", true);

			AvailableUpdatesWidgetProvider.requestWidgetUpdate(context);
		}

		ComponentName component = new ComponentName(context, YourBackgroundService.class);

		// Enqueue the job for execution
		synchronized (JobWorker.lock) {
			// Getting the enqueuer, fixing its job id and queuing happen together under the shared
			// lock.
			WorkEnqueuer enqueuer = JobWorker.getWorkEnqueuer(context, component, true, 1000);
			enqueuer.ensureJobId(1000);
			enqueuer.enqueueWork(workIntent);
		}
	}

}
