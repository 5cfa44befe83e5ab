/*
 * Static wrappers over Context receiver registration and foreground-service start.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public abstract class ReceiverCompat {

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter intentFilter, String broadcastPermission, Handler scheduler, int flags) {
        // With bit 4 set and no permission given, registers under the permission from
        // getReceiverPermission(context) through the overload that takes no flags; otherwise only
        // bit 1 of flags is forwarded.
        if ((flags & 4) != 0 && broadcastPermission == null) {
            return context.registerReceiver(receiver, intentFilter, com.bumptech.glide.e_2.getReceiverPermission(context), scheduler);
        }
        return context.registerReceiver(receiver, intentFilter, broadcastPermission, scheduler, flags & 1);
    }

    public static ComponentName startForegroundServiceCompat(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }
}
