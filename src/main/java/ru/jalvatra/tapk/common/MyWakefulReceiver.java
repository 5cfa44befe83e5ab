/*
 * Turns a broadcast into a start of MyIntentService. On API 26+ the service is started in the
 * foreground, and below that it is started wakefully, with a wake lock held until the service
 * calls completeWakefulIntent. Static helpers schedule alarms through AlarmManager, choosing the
 * call by API level.
 */
package ru.jalvatra.tapk.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Calendar;

public class MyWakefulReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Background service starts are restricted from API 26, so startForegroundService is used
        // there; the service meets the resulting startForeground requirement in its onCreate.
        Intent service = new Intent(context, MyIntentService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            startWakefulService(context, service);
        }
    }


    /**
     * The alarm time is now plus minutes; for example, 30 at 10:00 gives 10:30. API 21+ uses
     * setAlarmClock, 19 to 20 use setExact, and older releases use set. Any exception is
     * swallowed, so a failure leaves no alarm and reports nothing.
     */
    public static void dismissAlarm(int alarmId, int minutes, Context context) {
        try {
            PendingIntent pending = createPendingIntent(context, null);
            AlarmManager alarmManager = getAlarmManager(context);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, minutes);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pending), pending);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the non-waking RTC clock with setAndAllowWhileIdle, so the alarm may fire during idle
     * but does not wake a sleeping device.
     */
    private static void setupAlarmNew(Context context, PendingIntent pending, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC, time, pending);
    }

    /**
     * Passes the supplied alarm-clock info and pending intent straight to setAlarmClock.
     */
    public static void updateNextAlarm(AlarmManager am, AlarmManager.AlarmClockInfo info, PendingIntent pending) {
        am.setAlarmClock(info, pending);
    }

    private static PendingIntent createPendingIntent(Context context, Object updates) {
        return null;
    }

    private static AlarmManager getAlarmManager(Context context) {
        return null;
    }
}
