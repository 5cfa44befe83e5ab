/*
 * Runs one of four jobs on an AsyncTask worker thread and hands the result to the screen that
 * started it, with taskType choosing the branch in both doInBackground and onPostExecute. Type 0
 * gathers device, app count, RAM, storage and own-package facts into CertificateBlock lists. Type
 * 1 reads an installed package's manifest and sorts its intent filters into IntentSection lists.
 * Type 2 lists a package's activities, services, receivers and providers as ComponentGroup lists
 * of FieldEntry rows, built by the helper methods at the end. Any other type drains a work queue
 * from a JobWorker, running an update check and posting a notification for each item.
 */
package app.info;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import app.jalnorix.AndroidUtils;
import app.jalnorix.AppPreferences;
import app.listeners.SortComparator;
import app.notification.NotificationHelper;
import app.update.TextBuffer;
import app.update.UpdateChecker;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import e0.m_2;
import e0.o;

import jobs.JobWorker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.common.YourBackgroundService;
import ru.jalvatra.tapk.ui.activities.MainActivity;
import ru.jalvatra.tapk.ui.activities.info.AboutSystemActivity;
import ru.jalvatra.tapk.ui.activities.info.IntentsActivity;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;

/**
 * The AsyncTask work is chosen by taskType, and the context must match it. Type 0 needs
 * AboutSystemActivity and type 1 needs IntentsActivity. Type 2, and the helper methods below, need
 * ServicesActivity. Any other type casts the context to both JobWorker and YourBackgroundService. A
 * mismatch throws ClassCastException.
 */
public final class InfoTask extends AsyncTask {
   /**
    * Chooses the branch in doInBackground, onPostExecute and onCancelled, so the same value must
    * be used for the whole life of the task.
    */
   public final int taskType;
   /**
    * Held as a plain ContextWrapper and cast to the concrete activity or service in each branch;
    * the helper methods always cast it to ServicesActivity.
    */
   public final ContextWrapper context;

   /**
    * Only stores the two values; no cast happens until the task runs, so a context that does not
    * match the type fails later, in doInBackground or onPostExecute.
    */
   public InfoTask(final ContextWrapper context, final int taskType) {
      this.taskType = taskType;
      this.context = context;
   }

   @Override
   public final Object doInBackground(Object[] os) {
      switch (this.taskType) {
         case 0: {
            AboutSystemActivity activity = (AboutSystemActivity)this.context;
            ArrayList blocks = new ArrayList();
            ArrayList deviceFields = new ArrayList();
            StringBuilder deviceName = new StringBuilder();
            String model;
            // Drops a repeated maker prefix from the model, ignoring case: MANUFACTURER "Maker"
            // with MODEL "MAKER M5" gives "M5", so the name reads "Maker M5 (device)" rather than
            // "Maker MAKER M5 (device)".
            if ((model = Build.MODEL) != null && Build.MANUFACTURER != null && model.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())) {
               model = model.substring(Build.MANUFACTURER.length()).trim();
            }

            deviceFields.add(
               new CertificateField(
                  activity.getString(R.string.device_name),
                  deviceName.append(Build.MANUFACTURER).append(" ").append(model).append(" (").append(Build.DEVICE).append(")").toString()
               )
            );
            deviceFields.add(
               new CertificateField(activity.getString(R.string.android_version), String.format("%s (SDK: %d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT))
            );
            AppPreferences preferences = AppPreferences.getInstance(activity);
            String apiKey = preferences.getApiKey();
            preferences.getApiKeyCode();
            // A null or all-blank key is replaced by the no_clientid text, so the field never
            // shows an empty value.
            if (apiKey == null || apiKey.trim().isEmpty()) {
               apiKey = activity.getString(R.string.no_clientid);
            }

            deviceFields.add(new CertificateField("API Key", apiKey));
            blocks.add(new CertificateBlock(activity.getString(R.string.device_info), deviceFields));
            ArrayList appFields = new ArrayList();

            // Each block below has its own try, so one failed query only replaces that block's
            // fields with an error row, and all five blocks are always added.
            try {
               List<ApplicationInfo> installedApps = activity.getPackageManager().getInstalledApplications(0);
               int totalApps = installedApps.size();
               Iterator<ApplicationInfo> iterator = installedApps.iterator();
               int systemApps = 0;
               int userApps = 0;

               // Counts each app by the FLAG_SYSTEM bit; every app lands in one of the two
               // counters, so userApps + systemApps equals totalApps.
               while(iterator.hasNext()) {
                  if ((iterator.next().flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                     ++systemApps;
                  } else {
                     ++userApps;
                  }
               }

               String counter = String.format(activity.getString(R.string.apps_counter), Integer.valueOf(totalApps), Integer.valueOf(userApps));
               // This five-argument form gets the user count, the system-plus-user sum and the
               // total before the label and the formatted text.
               appFields.add(new CertificateField(userApps, userApps + systemApps, totalApps, activity.getString(R.string.total_apps), counter));
            } catch (Exception e) {
               appFields.add(new CertificateField(activity.getString(R.string.error), activity.getString(R.string.could_not_get_apps_info)));
            }

            blocks.add(new CertificateBlock(activity.getString(R.string.apps_info), appFields));
            ArrayList ramFields = new ArrayList();

            try {
               ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
               ((ActivityManager)activity.getSystemService("activity")).getMemoryInfo(memoryInfo);
               long totalMemory = 0L;

               // If the file cannot be read or parsed, the error is swallowed and totalMemory
               // stays 0, while the RAM block is still built from availMem.
               try {
                  // The first line of /proc/meminfo holds the total memory in kB
                  BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
                  String line = reader.readLine();
                  reader.close();
                  // A first line such as "MemTotal: 3878912 kB" splits on whitespace into three
                  // parts; part 1 gives 3878912 kB, times 1024 is 3972005888 bytes.
                  totalMemory = Long.parseLong(line.split("\\s+")[1]) * 1024L;
               } catch (Exception e) {
               }

               long availMem = memoryInfo.availMem;
               long usedMemory = totalMemory - availMem;
               // Divides by 1048576 to get MiB, so the example above gives 3788 for totalMb.
               int totalMb = (int)(totalMemory / 1048576L);
               int usedMb = (int)(usedMemory / 1048576L);
               String usage = String.format(
                  activity.getString(R.string.used_free), AboutSystemActivity.formatSize(activity, usedMemory), AboutSystemActivity.formatSize(activity, availMem)
               );
               ramFields.add(new CertificateField(usedMb, totalMb, totalMb, "RAM", usage));
               String lowMemory;
               if (memoryInfo.lowMemory) {
                  lowMemory = activity.getString(R.string.yes);
               } else {
                  lowMemory = activity.getString(R.string.no);
               }

               ramFields.add(new CertificateField("Low Memory", lowMemory));
            } catch (Exception e) {
               ramFields.add(new CertificateField(activity.getString(R.string.error), "Could not get RAM info"));
            }

            blocks.add(new CertificateBlock(activity.getString(R.string.ram_info), ramFields));
            ArrayList diskFields = new ArrayList();

            try {
               // Measures the data partition; sizes are block counts times the block size, e.g.
               // 1000000 blocks of 4096 bytes give 4096000000 bytes, about 3906 MiB.
               StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
               long blockSize = statFs.getBlockSizeLong();
               long blockCount = statFs.getBlockCountLong();
               long availableBlocks = statFs.getAvailableBlocksLong();
               // Free space uses getAvailableBlocksLong, the blocks an app can use, so used space
               // here also counts blocks kept for the system.
               long totalBytes = blockCount * blockSize;
               long freeBytes = blockSize * availableBlocks;
               long usedBytes = totalBytes - freeBytes;
               int totalMb = (int)(totalBytes / 1048576L);
               int usedMb = (int)(usedBytes / 1048576L);
               String usage = String.format(
                  activity.getString(R.string.used_free), AboutSystemActivity.formatSize(activity, usedBytes), AboutSystemActivity.formatSize(activity, freeBytes)
               );
               diskFields.add(new CertificateField(usedMb, totalMb, totalMb, "Storage", usage));
            } catch (Exception e) {
               diskFields.add(new CertificateField(activity.getString(R.string.error), "Could not get disk info"));
            }

            blocks.add(new CertificateBlock(activity.getString(R.string.disk_info), diskFields));
            ArrayList appInfoFields = new ArrayList();

            // Describes this app's own package, so the lookups only fail in unusual states; any
            // failure yields a single Error row.
            try {
               PackageManager packageManager = activity.getPackageManager();
               String packageName = activity.getPackageName();
               ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
               PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
               packageManager.getApplicationIcon(applicationInfo);
               String appName = packageManager.getApplicationLabel(applicationInfo).toString();
               appInfoFields.add(new CertificateField("App Name", appName));
               appInfoFields.add(new CertificateField("Package", packageName));
               appInfoFields.add(new CertificateField("Version", packageInfo.versionName));
               appInfoFields.add(new CertificateField("Version Code", String.valueOf(packageInfo.versionCode)));
               // Install and update times are epoch milliseconds, shown in the device's default
               // time zone and locale.
               Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
               appInfoFields.add(new CertificateField("First Install", dateFormat.format(Long.valueOf(packageInfo.firstInstallTime))));
               appInfoFields.add(new CertificateField("Last Update", dateFormat.format(Long.valueOf(packageInfo.lastUpdateTime))));
            } catch (Exception e) {
               appInfoFields.add(new CertificateField("Error", "Could not get app info"));
            }

            blocks.add(new CertificateBlock("App Info", appInfoFields));
            return blocks;
         }
         case 1: {
            // params[0] must hold the package name to inspect.
            String[] params = (String[])os;
            IntentsActivity activity = (IntentsActivity)this.context;
            String packageName = params[0];
            ArrayList sections = new ArrayList();

            try {
               // Reads the manifest straight from the installed APK file at sourceDir.
               String sourceDir = activity.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
               ByteBuffer manifest = IntentsActivity.readManifestFromApk(activity, new FileInputStream(sourceDir));
               // Three outcomes each yield a single info row or real sections: no manifest, a
               // manifest with no intents, or intents sorted into five sections.
               if (manifest == null) {
                  sections.add(
                     new IntentSection(
                        activity.getString(R.string.app_info_intents),
                        IntentsActivity.createInfoList(activity, activity.getString(R.string.app_info_manifest_not_found))
                     )
                  );
               } else {
                  ArrayList intents = IntentsActivity.parseManifestIntents(activity, manifest);
                  if (intents.isEmpty()) {
                     sections.add(
                        new IntentSection(
                           activity.getString(R.string.app_info_intents),
                           IntentsActivity.createInfoList(activity, activity.getString(R.string.app_info_intents_empty))
                        )
                     );
                  } else {
                     // Each call passes one of the codes 1 to 5 to buildIntentItems along with the
                     // matching section title.
                     IntentsActivity.addIntentSection(activity, sections, R.string.app_info_intents_launcher, IntentsActivity.buildIntentItems(activity, intents, 1));
                     IntentsActivity.addIntentSection(activity, sections, R.string.app_info_intents_weblinks, IntentsActivity.buildIntentItems(activity, intents, 2));
                     IntentsActivity.addIntentSection(activity, sections, R.string.app_info_intents_deeplinks, IntentsActivity.buildIntentItems(activity, intents, 3));
                     IntentsActivity.addIntentSection(activity, sections, R.string.app_info_intents_share, IntentsActivity.buildIntentItems(activity, intents, 4));
                     IntentsActivity.addIntentSection(activity, sections, R.string.app_info_intents_other, IntentsActivity.buildIntentItems(activity, intents, 5));
                  }
               }
            } catch (Exception e) {
               // Drops any sections already added before the failure, so the screen shows only the
               // one error section.
               sections.clear();
               sections.add(
                  new IntentSection(activity.getString(R.string.app_info_intents), IntentsActivity.createInfoList(activity, activity.getString(R.string.error)))
               );
            }

            return sections;
         }
         case 2: {
            String[] params = (String[])os;
            ServicesActivity activity = (ServicesActivity)this.context;
            String packageName = params[0];
            ArrayList groups = new ArrayList();

            try {
               PackageManager packageManager = activity.getPackageManager();
               // Fetches all four component arrays and the permissions in one call; each array may
               // still be null when the package declares none.
               PackageInfo packageInfo = packageManager.getPackageInfo(
                  packageName,
                  PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS
                     // Disabled components are left out without this flag, and the screen badges and filters them.
                     | PackageManager.MATCH_DISABLED_COMPONENTS
               );
               // The launch intent is null for packages with no launcher entry, so launchComponent
               // stays null and no activity gets the launcher tag.
               Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
               ComponentName launchComponent;
               if (launchIntent != null) {
                  launchComponent = launchIntent.getComponent();
               } else {
                  launchComponent = null;
               }

               // Each of the four component kinds is added only when its array is non-null and
               // non-empty, so kinds the package lacks get no group at all.
               if (packageInfo.activities != null && packageInfo.activities.length > 0) {
                  ArrayList items = new ArrayList();

                  for(ActivityInfo info : packageInfo.activities) {
                     // An activity counts as the launcher if it or its alias target is the launch component
                     boolean isLauncher = false;
                     if (launchComponent != null) {
                        if (info.name.equals(launchComponent.getClassName())) {
                           isLauncher = true;
                        } else {
                           String targetActivity = info.targetActivity;
                           isLauncher = targetActivity != null && targetActivity.equals(launchComponent.getClassName());
                        }
                     }

                     items.add(
                        buildComponentItem(
                           shortName(info.name, packageName),
                           info.name,
                           info.exported,
                           info.enabled,
                           info.permission,
                           info.processName,
                           null,
                           isLauncher
                        )
                     );
                  }

                  // Items are sorted with SortComparator in mode 2 before the group is made; the
                  // same mode is used for all four kinds.
                  Collections.sort(items, new SortComparator(2));
                  // The title resource is formatted with the item count, and the same resource id
                  // is also stored in the group.
                  String title = activity.getString(R.string.app_info_components_activities, Integer.valueOf(items.size()));
                  groups.add(
                     new ComponentGroup(
                        title,
                        items,
                        R.string.app_info_components_activities
                     )
                  );
               }

               // Services can never be the launch target, so isLauncher is always false here and
               // for receivers and providers.
               if (packageInfo.services != null && packageInfo.services.length > 0) {
                  ArrayList items = new ArrayList();

                  for(ServiceInfo info : packageInfo.services) {
                     items.add(
                        buildComponentItem(
                           shortName(info.name, packageName),
                           info.name,
                           info.exported,
                           info.enabled,
                           info.permission,
                           info.processName,
                           null,
                           false
                        )
                     );
                  }

                  Collections.sort(items, new SortComparator(2));
                  String title = activity.getString(R.string.app_info_components_services, Integer.valueOf(items.size()));
                  groups.add(
                     new ComponentGroup(
                        title,
                        items,
                        R.string.app_info_components_services
                     )
                  );
               }

               if (packageInfo.receivers != null && packageInfo.receivers.length > 0) {
                  ArrayList items = new ArrayList();

                  for(ActivityInfo info : packageInfo.receivers) {
                     items.add(
                        buildComponentItem(
                           shortName(info.name, packageName),
                           info.name,
                           info.exported,
                           info.enabled,
                           info.permission,
                           info.processName,
                           null,
                           false
                        )
                     );
                  }

                  Collections.sort(items, new SortComparator(2));
                  String title = activity.getString(R.string.app_info_components_receivers, Integer.valueOf(items.size()));
                  groups.add(
                     new ComponentGroup(
                        title,
                        items,
                        R.string.app_info_components_receivers
                     )
                  );
               }

               if (packageInfo.providers != null && packageInfo.providers.length > 0) {
                  ArrayList items = new ArrayList();

                  for(ProviderInfo info : packageInfo.providers) {
                     // Providers go through buildProviderItem so their read and write permissions
                     // and authority reach the row.
                     items.add(buildProviderItem(info, packageName));
                  }

                  Collections.sort(items, new SortComparator(2));
                  String title = activity.getString(R.string.app_info_components_providers, Integer.valueOf(items.size()));
                  groups.add(
                     new ComponentGroup(
                        title,
                        items,
                        R.string.app_info_components_providers
                     )
                  );
               }
            } catch (PackageManager.NameNotFoundException e) {
               // Only a missing package is caught; onPostExecute turns the null into an empty
               // list, while any other exception escapes the task.
               groups = null;
            }

            return groups;
         }
         default: {
            // Handles queued work items until the queue is empty
            while(true) {
               JobWorker worker = (JobWorker)this.context;
               // Each pass first checks worker.a: when it is null, the next item comes from the
               // front of the list in worker.e, taken under that list's own lock; otherwise
               // engine.b() supplies it.
               o engine = worker.a;
               m_2 work;
               if (engine == null) {
                  synchronized(worker.e) {
                     if (worker.e.size() > 0) {
                        work = worker.e.remove(0);
                     } else {
                        work = null;
                     }
                  }
               } else {
                  work = engine.b();
               }

               // A null item ends the loop, and the task's result is null.
               if (work == null) {
                  return null;
               }

               Intent intent = work.getIntent();
               Context service = (YourBackgroundService)this.context;
               Context localizedContext = AndroidUtils.localized(service);
               AppPreferences preferences = AppPreferences.getInstance(service);
               // Work started by the boot broadcast only schedules the next check; any other work
               // also runs the check now and posts notifications.
               boolean bootCompleted = intent.getBooleanExtra("BOOT_COMPLETED_TAG", false);
               Intent mainIntent = new Intent(service, MainActivity.class);
               mainIntent.putExtra("switch", "update");
               // When either preference is off, nothing is scheduled or shown, but the item still
               // reaches work.a() below.
               if (preferences.isShowUpdates() && preferences.isBadgeEnabled()) {
                  if (bootCompleted) {
                     AndroidUtils.scheduleUpdateCheck(service);
                  } else {
                     AndroidUtils.scheduleUpdateCheck(service);
                     String title = localizedContext.getString(R.string.notification_title);
                     NotificationManager notificationManager = (NotificationManager)service.getApplicationContext().getSystemService("notification");
                     PendingIntent contentIntent;
                     // From API 31 a PendingIntent must state whether it is mutable, so
                     // FLAG_IMMUTABLE is added there; older versions get only FLAG_UPDATE_CURRENT.
                     if (AndroidUtils.isSdkAtLeast(31)) {
                        contentIntent = PendingIntent.getActivity(service, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                     } else {
                        contentIntent = PendingIntent.getActivity(service, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                     }

                     // The progress notice uses the "updates" channel with importance 2, while the
                     // result and error notices use "updates_result" with the importance from
                     // NotificationHelper.
                     NotificationCompat.Builder progressBuilder = NotificationHelper.createBuilder(
                        localizedContext,
                        "updates",
                        localizedContext.getString(R.string.notification_channel_name_updates),
                        2
                     );
                     progressBuilder.setSmallIcon(R.drawable.ic_info);
                     progressBuilder.setContentTitle(title);
                     progressBuilder.setPriority(NotificationHelper.getLoudFlag(service));
                     progressBuilder.setContentIntent(contentIntent);
                     // The progress, result and error notifications all use id 111, so each one
                     // replaces the one shown before. The empty-result branch also passes 111, to
                     // NotificationManagerCompat.cancel.
                     notificationManager.notify(111, progressBuilder.build());

                     try {
                        TextBuffer result = new UpdateChecker(service, preferences).fetchUpdates();
                        ArrayList updates = (ArrayList)result.buffer;
                        int count = result.size;
                        // The count comes from TextBuffer.size, while the names come from the list
                        // in TextBuffer.buffer.
                        if (count > 0) {
                           if (AndroidUtils.isSdkAtLeast(31)) {
                              contentIntent = PendingIntent.getActivity(service, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                           } else {
                              contentIntent = PendingIntent.getActivity(service, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                           }

                           String[] forms = new String[]{
                              localizedContext.getString(R.string.update_singular),
                              localizedContext.getString(R.string.update_few),
                              localizedContext.getString(R.string.update_many)
                           };
                           // Picks the plural form by the Russian rules for the count
                           String form;
                           // Worked cases: 12 and 111 give a tens digit of 1 and so the many form;
                           // 21 gives last digit 1 and the singular; 3 or 24 give the few form; 5
                           // or 20 give the many form.
                           if (count % 100 / 10 == 1) {
                              form = forms[2];
                           } else {
                              int lastDigit = count % 10;
                              if (lastDigit == 1) {
                                 form = forms[0];
                              } else if (lastDigit == 2 || lastDigit == 3 || lastDigit == 4) {
                                 form = forms[1];
                              } else {
                                 form = forms[2];
                              }
                           }

                           String contentTitle = localizedContext.getString(R.string.notification_content_title, Integer.valueOf(count), form);
                           // The same joined names are the collapsed text and the expanded big
                           // text.
                           String names = YourBackgroundService.joinNames(localizedContext, updates);
                           NotificationCompat.Builder resultBuilder = NotificationHelper.createBuilder(
                              localizedContext,
                              "updates_result",
                              localizedContext.getString(R.string.notification_channel_name_updates),
                              NotificationHelper.getChannelImportance(service)
                           );
                           resultBuilder.setSmallIcon(R.drawable.app_menu_update_bw);
                           resultBuilder.setContentTitle(contentTitle);
                           resultBuilder.setContentText(names);
                           NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                           style.bigText(names);
                           resultBuilder.setStyle(style);
                           // Auto-cancel removes the result notice once the user taps it and
                           // MainActivity opens with the "update" switch extra.
                           resultBuilder.setAutoCancel(true);
                           resultBuilder.setPriority(NotificationHelper.getLoudFlag(service));
                           resultBuilder.setContentIntent(contentIntent);
                           notificationManager.notify(111, resultBuilder.build());
                        } else {
                           // With zero updates the progress notice is removed and no result is
                           // shown.
                           NotificationManagerCompat.from(service).cancel(null, 111);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                        String message;
                        // Falls back to toString when the message is null, so the contains checks
                        // below never see null.
                        if (e.getMessage() != null) {
                           message = e.getMessage();
                        } else {
                           message = e.toString();
                        }

                        String errorText;
                        // Sorts the failure by substrings of its message, checked in order; a
                        // message matching none gets the generic checking error.
                        if (message.contains("Unable to resolve host")) {
                           errorText = localizedContext.getString(R.string.updater_error_conn);
                        } else if (message.contains("Unterminated array")) {
                           errorText = localizedContext.getString(R.string.updater_error_key);
                        } else if (message.contains("failed to connect")) {
                           errorText = localizedContext.getString(R.string.updater_failed_connect);
                        } else {
                           errorText = localizedContext.getString(R.string.updater_error_checking);
                        }

                        NotificationCompat.Builder errorBuilder = NotificationHelper.createBuilder(
                           localizedContext,
                           "updates_result",
                           localizedContext.getString(R.string.notification_channel_name_updates),
                           NotificationHelper.getChannelImportance(service)
                        );
                        errorBuilder.setSmallIcon(R.drawable.ic_info);
                        errorBuilder.setContentTitle(localizedContext.getString(R.string.error));
                        errorBuilder.setContentText(errorText);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(errorText);
                        errorBuilder.setStyle(style);
                        errorBuilder.setAutoCancel(true);
                        errorBuilder.setPriority(NotificationHelper.getLoudFlag(service));
                        // Reuses the content intent built before the check, so tapping the error
                        // also opens MainActivity.
                        errorBuilder.setContentIntent(contentIntent);
                        notificationManager.notify(111, errorBuilder.build());
                     }
                  }
               }

               // Runs after every item, whether or not a check happened or failed, before the loop
               // takes the next one.
               work.a();
            }
         }
      }
   }

   @Override
   public void onCancelled(Object result) {
      switch (this.taskType) {
         case 3:
            ((JobWorker)this.context).c();
            return;
         default:
            super.onCancelled(result);
            return;
      }
   }

   @Override
   public final void onPostExecute(final Object result) {
      switch (this.taskType) {
         case 0: {
            List blocks = (List)result;
            AboutSystemActivity activity = (AboutSystemActivity)this.context;
            activity.recyclerView.setVisibility(View.VISIBLE);
            InfoAdapter adapter = activity.adapter;
            // Null becomes an empty list so the adapter never holds null.
            if (blocks == null) {
               blocks = new ArrayList();
            }

            adapter.data = blocks;
            adapter.notifyDataSetChanged();
            break;
         }
         case 1: {
            List sections = (List)result;
            IntentsActivity activity = (IntentsActivity)this.context;
            activity.backgroundLayout.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);
            InfoAdapter2 adapter = activity.adapter;
            // Keeps the adapter's own list object and swaps its contents, so other holders of that
            // list see the new sections.
            List items = adapter.items;
            items.clear();
            if (sections != null) {
               items.addAll(sections);
            }

            adapter.notifyDataSetChanged();
            break;
         }
         case 2: {
            ServicesActivity activity = (ServicesActivity)this.context;
            List groups = (List)result;
            activity.backgroundLayout.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);
            if (groups == null) {
               groups = new ArrayList();
            }

            // Stores the full list and lets applyFilter decide which groups the screen shows.
            activity.groups = groups;
            activity.applyFilter();
            break;
         }
         default:
            ((JobWorker)this.context).c();
            break;
      }
   }

   /**
    * Shortens a component class name for display: "com.example.app.ui.Main" with package
    * "com.example.app" gives "ui.Main", while "org.other.Receiver" gives the part after the last
    * '.', "Receiver". A name ending in '.' is returned whole, and null or empty gives the unknown
    * text.
    */
   public String shortName(String name, String packageName) {
      String result;
      if (name != null && !name.isEmpty()) {
         if (packageName != null && name.startsWith(packageName + ".")) {
            return name.substring(packageName.length() + 1);
         } else {
            int lastDot = name.lastIndexOf(46);
            result = name;
            if (lastDot >= 0) {
               int start = lastDot + 1;
               result = name;
               if (start < name.length()) {
                  result = name.substring(start);
               }
            }

            return result;
         }
      } else {
         // Reads the text through a ServicesActivity cast, so this method needs the type 2
         // context.
         result = ((ServicesActivity)this.context).getString(R.string.app_info_unknown);
         return result;
      }
   }

   /**
    * Joins the provider's read and write permissions, e.g. "read=A · write=B"; when neither is
    * set, permission stays null and the row gets no permission line.
    */
   public FieldEntry buildProviderItem(final ProviderInfo info, final String packageName) {
      ArrayList permissions = new ArrayList();
      if (info.readPermission != null && !info.readPermission.isEmpty()) {
         permissions.add("read=" + info.readPermission);
      }

      if (info.writePermission != null && !info.writePermission.isEmpty()) {
         permissions.add("write=" + info.writePermission);
      }

      String permission = null;
      if (!permissions.isEmpty()) {
         permission = joinWithDots(permissions);
      }

      return this.buildComponentItem(this.shortName(info.name, packageName), info.name, info.exported, info.enabled, permission, info.processName, info.authority, false);
   }

   /**
    * Builds one list row: the tags go to detail, the name, process, permission and authority lines
    * go to value, and every non-empty text field goes to searchText. selected is true only when a
    * permission is set, which is how permission-guarded components are marked.
    */
   public FieldEntry buildComponentItem(
      final String label,
      final String name,
      final boolean exported,
      final boolean enabled,
      final String permission,
      final String processName,
      final String authority,
      final boolean isLauncher
   ) {
      ServicesActivity activity = (ServicesActivity)this.context;
      ArrayList tags = new ArrayList();
      String tag;
      // Always adds two tags, exported or internal and enabled or disabled, then a third only for
      // the launcher, e.g. "exported · enabled · launcher".
      if (exported) {
         tag = activity.getString(R.string.app_info_components_exported);
      } else {
         tag = activity.getString(R.string.app_info_components_internal);
      }

      tags.add(tag);
      if (enabled) {
         tag = activity.getString(R.string.app_info_components_enabled);
      } else {
         tag = activity.getString(R.string.app_info_components_disabled);
      }

      tags.add(tag);
      if (isLauncher) {
         tags.add(activity.getString(R.string.app_info_components_launcher));
      }

      ArrayList lines = new ArrayList();
      lines.add(name);
      String process;
      if (processName != null && !processName.isEmpty()) {
         // The process named after the package is shown as the main process
         String packageName = activity.getIntent().getStringExtra("package_name");
         if (packageName != null && packageName.equals(processName)) {
            process = activity.getString(R.string.app_info_components_process_main);
         } else {
            process = processName;
         }
      } else {
         process = activity.getString(R.string.app_info_unknown);
      }

      lines.add(activity.getString(R.string.app_info_components_process_value, process));
      if (permission != null && !permission.isEmpty()) {
         lines.add(activity.getString(R.string.app_info_components_permission_value, permission));
      }

      if (authority != null && !authority.isEmpty()) {
         lines.add(activity.getString(R.string.app_info_components_authority_value, authority));
      }

      String details = joinLines(lines);
      String tagText = joinWithDots(tags);
      // Null or empty parts are allowed here because joinLines skips them.
      ArrayList searchParts = new ArrayList();
      searchParts.add(label);
      searchParts.add(name);
      searchParts.add(processName);
      searchParts.add(permission);
      searchParts.add(authority);
      String searchText = joinLines(searchParts);
      boolean hasPermission;
      if (permission != null && !permission.isEmpty()) {
         hasPermission = true;
      } else {
         hasPermission = false;
      }

      FieldEntry entry = new FieldEntry();
      entry.name = label;
      entry.value = details;
      entry.detail = tagText;
      entry.searchText = searchText;
      entry.exported = exported;
      entry.enabled = enabled;
      entry.selected = hasPermission;
      return entry;
   }

   /**
    * Joins the non-null, non-empty parts with newlines, putting a separator only between kept
    * parts; a list of only nulls or blanks gives "".
    */
   public static String joinLines(final ArrayList<String> parts) {
      StringBuilder builder = new StringBuilder();

      for(String part : parts) {
         if (part != null && !part.isEmpty()) {
            if (builder.length() > 0) {
               builder.append('\n');
            }

            builder.append(part);
         }
      }

      return builder.toString();
   }

   /**
    * Same rule as joinLines but with " · " as the separator, so ["a", null, "b"] gives "a · b".
    */
   public static String joinWithDots(final ArrayList<String> parts) {
      StringBuilder builder = new StringBuilder();

      for(String part : parts) {
         if (part != null && !part.isEmpty()) {
            if (builder.length() > 0) {
               builder.append(" \u00b7 ");
            }

            builder.append(part);
         }
      }

      return builder.toString();
   }
}
