/*
 * Performs the update check as a WorkManager job. checkUpdates posts the JSON from
 * AndroidUtils.readPackages to the URL given by AndroidUtils.serverUrl, reads the "updates" array
 * and counts the entries whose stored "updater" record is marked visible. If there are any,
 * messages posts a notification titled with that count; if there are none, the app's notifications
 * are cancelled. A network or parsing failure makes checkUpdates return false, which doWork turns
 * into a retry.
 */
package ru.jalvatra.tapk.model.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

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
import ru.jalvatra.tapk.utils.Utils;

/**
 * The check runs inside doWork, which reports success once it has finished and asks for a retry
 * when it fails.
 */
public class BackupService extends Worker {
    public BackupService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return checkUpdates(getApplicationContext()) ? Result.success() : Result.retry();
    }

    public void messages(String text, String count, Context context) {
        // count is the decimal string built by checkUpdates. Parsing it back gives the number
        // passed with three word forms to Utils.fixNumerical, which supplies the word used in the
        // title.
        String fine = Utils.fixNumerical(Integer.parseInt(count), "обновление", "обновления", "обновлений");
        Intent intent2;
        intent2 = new Intent(context, MainActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.putExtra("text", "" + text);
        intent2.putExtra("update", 3);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any existing pending
        // intent for MainActivity rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long[] vibrationPattern = new long[]{100L, 100L, 100L, 100L, 100L};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotificationManager.createNotificationChannel(new NotificationChannel("ru.jalvatra.tapk", "tapk", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        // Id 1251 matches the one MyIntentService.messages posts at, so the newest update
        // notification from either path replaces the older one.
        mNotificationManager.notify(1251, new NotificationCompat.Builder(context, "ru.jalvatra.tapk")
                .setContentTitle("Доступно " + count + " " + fine)
                .setContentText(text)
                .setVibrate(vibrationPattern)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.app_menu_update_1)
                .setContentIntent(pendingIntent)
                .build());
    }


    private boolean checkUpdates(Context context) {
            // Returns true once the response has been parsed, whether or not any entry was
            // visible. It returns false on any exception from the request, the reading or the JSON
            // parsing.
            AppPreferences preferencesHelper = AppPreferences.getInstance(context);
            JSONObject response = AndroidUtils.readPackages(context, preferencesHelper);
            try {
                URL obj = new URL(AndroidUtils.serverUrl("https://jalvatra.ru/api_updates.php"));
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("ApplicationId", "TRSHBX MNGR");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Accept", "application/json");
                con.setDoOutput(true);
                con.setDoInput(true);
                DataOutputStream dataOutputStream = null;
                BufferedReader streamReader = null;
                String result = "";
                // The finally block closes both streams and disconnects even when the request
                // fails. The exception then reaches the outer catch, which returns false.
                try {
                    dataOutputStream = new DataOutputStream(con.getOutputStream());
                    dataOutputStream.write(response.toString().getBytes("UTF-8"));
                    InputStream responseStream = con.getInputStream();
                    streamReader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null)
                        result += inputStr;
                    dataOutputStream.flush();
                } finally {
                    if (dataOutputStream != null)
                        dataOutputStream.close();
                    if (streamReader != null)
                        streamReader.close();
                    con.disconnect();
                }
                JSONObject jsonUpdates = new JSONObject(result);
                JSONArray jsonArray = jsonUpdates.getJSONArray("updates");
                SharedPreferences updater = context.getSharedPreferences("updater", Context.MODE_PRIVATE);
                int size = 0;
                String textNotification = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The key is label followed by version code, for example "App42"; a missing
                    // key yields "{}".
                    JSONObject object = new JSONObject(updater.getString(jsonObject.getString("app_label") + jsonObject.getString("version_code"), "{}"));
                    // getBoolean throws when "visible" is missing or not a boolean, and the inner
                    // catch skips only that entry.
                    try {
                        if (object.getBoolean("visible")) {
                            // The index covers all entries, so only visible ones among indices 0
                            // to 3 are named; for example, six visible entries at indices 0 to 5
                            // name four apps, while the title shows 6.
                            if (i < 4)
                                textNotification += jsonArray.getJSONObject(i).getString("app_label") + ", ";
                            size++;
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Strip the trailing ", " separator
                if (textNotification.length() >= 2)
                    textNotification = textNotification.substring(0, textNotification.length() - 2);
                // size goes out as a string and is parsed back to an int inside messages.
                if (size != 0)
                    messages(textNotification + " ", String.valueOf(size), context);
                else
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TEST000", "ERROR");
                return false;
            }
            return true;
    }
}
