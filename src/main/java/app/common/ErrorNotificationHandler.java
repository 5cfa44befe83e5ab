/*
 * Handles message 1 by checking availability against a minimum version and posting a notification
 * with an error intent for certain result codes. Any other message is only logged as a warning.
 */
package app.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import binder.PendingIntentFlags;

import handler.BaseHandler;

public final class ErrorNotificationHandler extends BaseHandler {
	public final DiskCache availability;
	public final Context appContext;
	
public ErrorNotificationHandler(DiskCache googleApiAvailabilityLight, Context originalContext) {
	// Uses the calling thread's looper, or the main looper when the thread has none.
	super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), 0);
	availability = googleApiAvailabilityLight;
	// Keeps only the application context, not the caller's context.
	appContext = originalContext.getApplicationContext();
}

@Override
public final void handleMessage(Message message) {
	int i = message.what;
	if(i == 1) {
		int minVersion = ContextPermissions.minVersion;
		int i2 = availability.checkAvailability(appContext, minVersion);
		int state = InstallSession.state;
		// Only results 1, 2, 3 and 9 produce a notification; every other result is dropped without
		// logging.
		if(i2 == 1 || i2 == 2 || i2 == 3 || i2 == 9) {
			DiskCache googleApiAvailabilityLight = availability;
			Context context = appContext;
			Intent errorIntent = googleApiAvailabilityLight.getErrorIntent(context, "n", i2);
			// With no error intent, the notification gets a null PendingIntent.
			PendingIntent pendingIntent = errorIntent == null ? null : PendingIntent.getActivity(context, 0, errorIntent, PendingIntentFlags.immutableFlag | 134217728);
			googleApiAvailabilityLight.showNotification(context, i2, pendingIntent);
		}
		return;
	}
	StringBuilder sb = new StringBuilder(50);
	sb.append("Don't know how to handle this message: ");
	sb.append(i);
	Log.w("GoogleApiAvailability", sb.toString());
}
}
