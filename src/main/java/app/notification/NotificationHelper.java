/*
 * Builds notification channels and builders whose sound follows two stored preferences, a sound
 * mode and a sound URI, read on every call. getChannelId folds the mode and sound into the channel
 * id. createChannel registers or renames that channel on Android 8 and later. createBuilder does
 * both, and on older versions applies the sound and priority to the builder directly.
 * isInstantApp2 stands apart and caches its answer in sAppContext and sInstantApp.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import strings.StringFormatter;

import app.jalnorix.AppPreferences;

public abstract class NotificationHelper {

  public static Boolean sInstantApp;

  public synchronized static boolean isInstantApp2(Context context) {
    Context applicationContext = context.getApplicationContext();
    // The cached answer is reused only while the application context is the same object it was
    // computed for; any other context recomputes it.
    if (sAppContext != null && sInstantApp != null && sAppContext == applicationContext) {
      return sInstantApp;
    }
    sInstantApp = null;
    if (Build.VERSION.SDK_INT >= 26) {
      sInstantApp = applicationContext.getPackageManager().isInstantApp();
    } else {
      try {
        ClassLoader cl = context.getClassLoader();
        cl.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
        sInstantApp = true;
      } catch (ClassNotFoundException e) {
        sInstantApp = false;
      }
    }
    sAppContext = applicationContext;

    return sInstantApp;
  }

  public static Context sAppContext;


  /**
   * Returns 0 in loud mode and -1 otherwise, NotificationCompat's default and low priorities;
   * createBuilder uses this only before Android 8.
   */
  public static int getLoudFlag(Context context) {
    return SOUND_MODE_LOUD.equals(getSoundMode(context)) ? 0 : -1;
  }

  public static void createChannel(Context context, String id, CharSequence name, int importance) {
    if (Build.VERSION.SDK_INT >= 26) {
      var notifyMgr = context.getSystemService(NotificationManager.class);
      if (notifyMgr != null) {
        var channelId = getChannelId(context, id);
        var ch = notifyMgr.getNotificationChannel(channelId);
        // An existing channel only gets its name and description refreshed. Its sound and
        // importance stay as first created, so new sound settings take effect only through the new
        // id from getChannelId.
        if (ch != null) { // update existing channel
          ch.setName(name);
          ch.setDescription(name.toString());
          notifyMgr.createNotificationChannel(ch);
        } else {
          ch = new NotificationChannel(channelId, name, importance);
          ch.setDescription(name.toString());
          var soundUri = getSoundUriOrDefault(context);
          if (soundUri != null) {
            ch.setSound(
                soundUri,
                new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
          } else {
            // Quiet mode, where getSoundUriOrDefault returns null, gives the channel neither sound
            // nor vibration.
            ch.setSound(null, null);
            ch.enableVibration(false);
          }
          notifyMgr.createNotificationChannel(ch);
        }
      }
    }
  }

  /**
   * Copies the color mode bits (wide color gamut and HDR) of srcConfig into outConfig where they
   * differ from inConfig.
   */
  public static void mergeConfigLayoutBits(
      Configuration inConfig, Configuration srcConfig, Configuration outConfig) {
    // The gamut and HDR masks are compared separately. Where in and src differ, src's bits are
    // ORed into out, so bits already set in out are not cleared.
    int inBits =
        inConfig.colorMode & Configuration.COLOR_MODE_WIDE_COLOR_GAMUT_MASK;
    int srcBits =
        srcConfig.colorMode & Configuration.COLOR_MODE_WIDE_COLOR_GAMUT_MASK;
    if (inBits != srcBits) {
      outConfig.colorMode = outConfig.colorMode | srcBits;
    }
    inBits = inConfig.colorMode & Configuration.COLOR_MODE_HDR_MASK;
    srcBits = srcConfig.colorMode & Configuration.COLOR_MODE_HDR_MASK;
    if (inBits != srcBits) {
      outConfig.colorMode = outConfig.colorMode | srcBits;
    }
  }

  private static final String SOUND_MODE_LOUD = "loud";
  private static final String SOUND_MODE_QUIET = "quiet";

  public static String getSoundMode(Context context) {
    var pref = AppPreferences.getInstance(context);
    var soundMode = pref.preferences.getString("notification_sound_mode", SOUND_MODE_QUIET);
    // Any stored value other than loud, including a missing one, counts as quiet.
    if (SOUND_MODE_LOUD.equals(soundMode)) {
      return SOUND_MODE_LOUD;
    } else {
      return SOUND_MODE_QUIET;
    }
  }

  public static Uri getStoredSoundUri(Context context) {
    var pref = AppPreferences.getInstance(context);
    final var notifyUriStr = pref.preferences.getString("notification_sound_uri", null);
    // A null or empty string gives null, and a parse exception is swallowed and also gives null.
    if (TextUtils.isEmpty(notifyUriStr)) {
      return null;
    }
    try {
      return Uri.parse(notifyUriStr);
    } catch (Exception e) {
      // ignore
    }
    return null;
  }

  public static String getChannelId(Context context, String id) {
    // The sound mode follows the prefix, so a quiet channel ends in "quiet". A loud channel ends
    // in "loud", a dot, and the hex of the sound URI string's hashCode.
    final var sb = StringFormatter.builderOf("tapk.notifications.", id, ".");
    sb.append(NotificationHelper.getSoundMode(context));
    var soundUri = getSoundUriOrDefault(context);
    if (soundUri != null) {
      // The channel id carries a hash of the sound URI, so a changed sound gets its own channel.
      sb.append(".");
      sb.append(Integer.toHexString(soundUri.toString().hashCode()));
    }
    return sb.toString();
  }

  public static int getChannelImportance(Context context) {
    return SOUND_MODE_LOUD.equals(NotificationHelper.getSoundMode(context))
        ? NotificationManager.IMPORTANCE_DEFAULT
        : NotificationManager.IMPORTANCE_LOW;
  }

  public static Uri getSoundUriOrDefault(Context context) {
    if (SOUND_MODE_LOUD.equals(NotificationHelper.getSoundMode(context))) {
      final var uri = NotificationHelper.getStoredSoundUri(context);
      if (uri != null) {
        return uri;
      }
      // Loud mode without a stored URI falls back to the system default notification sound; quiet
      // mode always yields null.
      return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
    return null;
  }

  public static NotificationCompat.Builder createBuilder(
      Context context, String id, String name, int importance) {
    // The channel is registered before the builder gets the same id, so on Android 8 and later
    // that id names an existing channel.
    createChannel(context, id, name, importance);
    final var b = new NotificationCompat.Builder(context, getChannelId(context, id));
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // Android 7 and older. Note that in Android 8+ sound and behavior is controlled by
      // channel settings
      var soundUri = getSoundUriOrDefault(context);
      // Sets the sound with the default stream and sonification/notification audio attributes.
      b.setSound(soundUri);
      // A null sound means quiet mode, so vibration is cleared and the notification is marked
      // silent.
      if (soundUri == null) {
        b.setVibrate(null);
        b.setSilent(true);
      }
      b.setPriority(NotificationHelper.getLoudFlag(context));
    }

    return b;
  }
}
