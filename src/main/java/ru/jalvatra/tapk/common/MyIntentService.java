/*
 * Runs a background update check started by MyWakefulReceiver. For each queued intent,
 * onHandleIntent loads the preferences helper, and startUpdate then posts the JSON from
 * AndroidUtils.readPackages to the URL from AndroidUtils.serverUrl on a separate thread and waits
 * for it. The returned "updates" list is checked against the "updater" SharedPreferences. If any
 * entry there is marked visible, messages posts a notification; otherwise all of the app's
 * notifications are cancelled. On API 26+, onCreate enters the foreground before any intent is
 * handled, and the check thread always leaves the foreground and stops the service when it ends.
 */
package ru.jalvatra.tapk.common;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.MainActivity;
import app.jalnorix.AndroidUtils;
import app.jalnorix.AppPreferences;

public class MyIntentService extends IntentService {

    /**
     * Helper passed to AndroidUtils.readPackages. It is filled lazily in onHandleIntent and read
     * from the check thread, so it must be set before startUpdate runs; the same instance is kept
     * for later intents handled by this service object.
     */
    AppPreferences mHelper;
    /**
     * Static handle to the running instance, set in onCreate and cleared in onDestroy, so it is
     * null whenever no instance is alive.
     */
    public static MyIntentService myIntentService;
    /**
     * messages posts at NOTIFICATION_ID + 1250 = 1251, the same id BackupService.messages uses, so
     * each replaces the other's update notification.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must happen before any intent is handled. On API 26+ the receiver starts this
        // service with startForegroundService, and Android then requires a prompt startForeground
        // call, which createNotificationChannel makes.
        createNotificationChannel();
        myIntentService = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myIntentService = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Loaded once and reused while this service object lives.
        if (mHelper == null)
            mHelper = AppPreferences.getInstance(this);
        // The check runs on its own thread, and onHandleIntent waits for it to end. That thread
        // stops the service when it ends.
        startUpdate(this);
        // Releases the wake lock taken by startWakefulService once the check has finished. On
        // API 26+ the receiver starts the service without one.
        MyWakefulReceiver.completeWakefulIntent(intent);
    }


    /**
     * Tapping the notification opens MainActivity with the extra "update" = 3 and the summary
     * text.
     */
    public void messages(String text) {

        Intent intent2 = new Intent(this, MainActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Prefixing "" turns a null text into the string "null" rather than a null extra.
        intent2.putExtra("text", "" + text);
        intent2.putExtra("update", 3);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a newer notification overwrite the extras
        // of the existing pending intent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


        android.app.NotificationManager mNotificationManager;
        mNotificationManager = ((android.app.NotificationManager) getSystemService(this.NOTIFICATION_SERVICE));

        long[] vibrationPattern = new long[]{100L, 100L, 100L, 100L, 100L};
        Uri soundUri = Uri.parse("content://settings/system/notification_sound");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so
            // repeating this on every call only re-registers the same one.
            NotificationChannel mChannel = new NotificationChannel("ru.jalvatra.tapk", "tapk", android.app.NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mNotificationManager.notify(NOTIFICATION_ID + 1250, new NotificationCompat.Builder(this, "ru.jalvatra.tapk")
                .setContentTitle("Есть обновления")
                .setContentText(text)
                .setVibrate(vibrationPattern)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.app_menu_update_1)
                .build());
    }


    /**
     * Enters the foreground with id 1200 and a notification that opens the given activity; below
     * API 26 it does nothing.
     */
    void startFor(Class activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, activity), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(this, "ru.jalvatra.tapk")
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(ONGOING_NOTIFICATION_ID, notification);
        }
    }

    private static final int ONGOING_NOTIFICATION_ID = 1200;

    /**
     * The channel must be registered before the ongoing notification (id 10) can be posted on it
     * through startForeground. Below API 26 the method does nothing and the service runs as a
     * plain background service.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("ru.jalvatra.tapk", "tapk", importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(this, "ru.jalvatra.tapk")
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.app_menu_update_1)
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(10, notification);
        }
    }

    /**
     * Its one caller is the end of the check thread; stopForeground(true) also removes the id 10
     * notification shown since onCreate.
     */
    private void stopForegroundService() {

        // Удаляем Notification и останавливаем сервис
        stopForeground(true);
        stopSelf();
    }


    /**
     * The caller is blocked by join until the worker thread finishes. Any exception in the request
     * or parsing is logged and leaves notifications unchanged, but execution still reaches
     * stopForegroundService.
     */
    void startUpdate(Context context) {
        Thread thread = new Thread(() -> {
            JSONObject response = AndroidUtils.readPackages(context, mHelper);
            HttpURLConnection con = null;
            try {
                URL obj = new URL(AndroidUtils.serverUrl("https://jalvatra.ru/api_updates.php"));
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("ApplicationId", "TRSHBX MNGR");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Accept", "application/json");
                con.setDoOutput(true);
                con.setDoInput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(con.getOutputStream());
                dataOutputStream.write(response.toString().getBytes("UTF-8"));
                InputStream responseStream = con.getInputStream();
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                String inputStr;
                String result = "";
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((inputStr = streamReader.readLine()) != null)
                    result += inputStr;
                dataOutputStream.flush();
                dataOutputStream.close();
                streamReader.close();
                con.disconnect();
                JSONObject jsonUpdates = new JSONObject(result);
                JSONArray jsonArray = jsonUpdates.getJSONArray("updates");
                SharedPreferences updater = context.getSharedPreferences("updater", Context.MODE_PRIVATE);
                int size = 0;
                String textNotification = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Stored state is keyed by label followed by version code, e.g. "App" and "42"
                    // give "App42". A missing key yields "{}", and an entry without a boolean
                    // "visible" is skipped, as in BackupService, instead of ending the loop.
                    JSONObject object = new JSONObject(updater.getString(jsonObject.getString("app_label") + jsonObject.getString("version_code"), "{}"));
                    if (object.optBoolean("visible")) {
                        // i counts all entries, not just visible ones, so only visible entries at
                        // indices 0 to 2 are named, while size counts every visible entry; for
                        // example, visible entries at indices 1 and 5 give one name and size 2.
                        if (i < 3)
                            textNotification += jsonArray.getJSONObject(i).getString("app_label") + ", ";
                        size++;
                    }
                }
                // Strip the trailing ", " separator
                if (textNotification.length() >= 2)
                    textNotification = textNotification.substring(0, textNotification.length() - 2);
                // size serves only as a flag here, because the notification title is fixed.
                if (size != 0)
                    messages(textNotification + " ");
                else
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TEST000", "ERROR");
            } finally {
                if (con != null)
                    con.disconnect();
            }
            stopForegroundService();

        });
        thread.start();
        try {
            // If interrupted, the flag is restored and onHandleIntent continues while the worker
            // thread may still be running.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
