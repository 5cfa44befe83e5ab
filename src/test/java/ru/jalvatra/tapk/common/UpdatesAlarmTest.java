/*
 * Follows an update check from the alarm set by AndroidUtils.scheduleUpdateCheck to the
 * notification it produces. UpdatesRig starts the catalogue server with com.example.one and
 * com.example.two installed at version code 10. Firing the alarm's PendingIntent and idling the
 * main looper must leave job 1000 pending for YourBackgroundService. The test then calls the
 * service's onHandleWork directly, not through the scheduler, and reads notification 111.
 */
package ru.jalvatra.tapk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.jalnorix.AndroidUtils;
import app.update.UpdatesRig;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesAlarmTest {

    /** The scheduled alarm enqueues the job, whose run posts the count of updates found. */
    @Test
    public void alarmPostsUpdateNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (UpdateServer server = UpdatesRig.start(context, UpdatesRig.CATALOGUE)) {
            AndroidUtils.scheduleUpdateCheck(context);
            AlarmManager alarms = context.getSystemService(AlarmManager.class);
            // Sending the alarm's PendingIntent stands for the alarm going off; idling lets the
            // receiver enqueue the job.
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();

            JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(1000);
            assertNotNull(job);
            assertEquals(YourBackgroundService.class.getName(), job.getService().getClassName());

            YourBackgroundService service = Robolectric.buildService(YourBackgroundService.class).create().get();
            service.onHandleWork(new Intent(context, YourBackgroundService.class));

            Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(111);
            // Only com.example.one has a newer version in CATALOGUE, so the title counts 1 and the
            // text shows its label.
            assertEquals("1 update available", shadowOf(notification).getContentTitle().toString());
            assertEquals("One", shadowOf(notification).getContentText().toString());
        }
    }
}
