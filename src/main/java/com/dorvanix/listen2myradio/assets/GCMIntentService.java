/*
 * Turns each incoming push message into a system notification. onHandleIntent passes the intent's
 * extras to sendNotification, which picks a display method by whether a radio_id other than "0" is
 * present. Both display methods choose what a tap opens by scanning the app's running tasks, then
 * post the notification under id 0. When an imageUrl is given, they post a Runnable to the main
 * looper so Picasso loads the image into the custom layout and posts that notification again. The
 * station path also stores the radio id in NOTIFICATION_PREFS when the app has no running task.
 */
package com.dorvanix.listen2myradio.assets;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.screens.SearchStationActivity;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

public class GCMIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final String NOTIFICATION_PREFS = "NOTIFICATION_PREFS";
    public static final String NOTIFICATION_RADIO_ID = "NOTIFICATION_RADIO_ID";
    public static final String TAG = "GCM";
    /**
     * Reassigned on every station notification, so it holds the builder of the most recent one.
     */
    Notification.Builder builder;
    private NotificationManager mNotificationManager;

    public GCMIntentService() {
        super("GcmIntentService");
    }

    /**
     * A missing radio_id defaults to "0", so a message without a station goes to
     * displayImageNotification; any other value, such as "123", goes to displayTextNotification.
     */
    private void sendNotification(Bundle bundle) {
        String radioId = bundle.getString("radio_id", "0");
        if (!radioId.equals("0")) {
            this.displayTextNotification(bundle);
            return;
        }
        this.displayImageNotification(bundle);
    }

    /**
     * Builds a station notification whose tap opens SearchStationActivity with the radio id, or
     * opens the launcher activity when the app has no task.
     */
    private void displayTextNotification(final Bundle bundle) {
        String message = bundle.getString("message");
        String radioId = bundle.getString("radio_id");
        long when = System.currentTimeMillis();
        this.mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        SharedPreferences sharedPreferences = this.getSharedPreferences(NOTIFICATION_PREFS, MODE_PRIVATE);
        String appName = this.getString(R.string.app_name);
        // Integer.MAX_VALUE asks for every task the system will report; the loop below reads
        // baseActivity and topActivity from each one.
        List<ActivityManager.RunningTaskInfo> list = ((ActivityManager) this.getSystemService(ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningTaskInfo> iterator = list.iterator();
        Intent intent = null;
        // Use the first running task that belongs to this app
        while (iterator.hasNext() && intent == null) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            if (!runningTaskInfo.baseActivity.getPackageName().equals(this.getPackageName())) continue;
            Log.d("notificationLaunceApp", "radio id : " + radioId);
            Intent searchIntent = new Intent(this, SearchStationActivity.class);
            searchIntent.putExtra("radio_id", radioId);
            // When SearchStationActivity is already on top, setFlags replaces all flags with
            // CLEAR_TASK alone; otherwise NEW_TASK with CLEAR_TOP brings the activity forward and
            // drops anything stacked above it.
            if (runningTaskInfo.topActivity.getClassName().equals(this.getPackageName() + ".SearchStationActivity")) {
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            intent = searchIntent;
        }
        // No task of this app was found, so the package's launch intent starts a new task. The
        // radio id is also written under NOTIFICATION_RADIO_ID, and commit stores it synchronously
        // before the notification is shown.
        if (intent == null) {
            Log.d("notificationLaunceApp", "radio id : " + radioId);
            intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("radio_id", radioId);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(NOTIFICATION_RADIO_ID, radioId);
            editor.commit();
        }
        // Request code 0 with FLAG_CANCEL_CURRENT, passed through
        // CommonCode.pendingIntentFlagUpdate, cancels an earlier matching PendingIntent so the tap
        // carries this message's radio id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, CommonCode.pendingIntentFlagUpdate(PendingIntent.FLAG_CANCEL_CURRENT));
        this.builder = new Notification.Builder(this);
        RemoteViews remoteViews = null;
        // Without an imageUrl this is a plain text notification with a timestamp. With one, the
        // custom layout is used and the message text is not set on the notification.
        if (bundle.getString("imageUrl", "").isEmpty()) {
            this.builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(appName).setContentText(message).setWhen(when);
        } else {
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.image_push_notification_layout);
            this.builder = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(appName).setContent(remoteViews);
        }
        this.builder.setContentIntent(pendingIntent);
        // Builder.build() only exists from Jelly Bean on; older releases use getNotification().
        Notification notification = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? this.builder.getNotification() : this.builder.build();
        // Auto-cancel removes the notification once tapped; sound and vibration use the device
        // defaults.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Posted under id 0, the same id the other path uses, so a new push replaces the one shown
        // before.
        this.mNotificationManager.notify(0, notification);
        if (remoteViews != null) {
            final RemoteViews remoteViews2 = remoteViews;
            // Picasso has to be driven from the main thread, while onHandleIntent runs on a worker
            // thread, so the load is posted to the main looper. When the image arrives, Picasso
            // sets it on pushImageView and notifies id 0 again with the same notification object.
            new Handler(this.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Picasso.with(GCMIntentService.this).load(bundle.getString("imageUrl", "")).into(remoteViews2, R.id.pushImageView, 0, notification);
                }

            });
        }
    }

    /**
     * Builds a general push notification. A non-empty linkUrl opens that address with ACTION_VIEW;
     * otherwise a tap returns to the app.
     */
    private void displayImageNotification(final Bundle bundle) {
        Intent intent = null;
        RemoteViews remoteViews;
        Notification.Builder builder;
        Notification notification;
        String message = bundle.getString("message", "");
        // Both branches pick the tap target the same way. They differ only in content: the image
        // branch uses the custom layout with the message as its title, the other shows the app
        // name with the message as text.
        if (!bundle.getString("imageUrl", "").isEmpty()) {
            if (!bundle.getString("linkUrl", "").isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(bundle.getString("linkUrl", "")));
            } else {
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList = ((ActivityManager) this.getSystemService(ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
                Iterator<ActivityManager.RunningTaskInfo> runningTaskInfoIterator = runningTaskInfoList.iterator();
                Intent searchIntent = null;
                // The first task whose base activity belongs to this package wins. SINGLE_TOP with
                // CLEAR_TOP reuses an existing SearchStationActivity instead of stacking a new
                // one, and no radio_id extra is added here.
                while (runningTaskInfoIterator.hasNext()) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoIterator.next();
                    if (!runningTaskInfo.baseActivity.getPackageName().equals(this.getPackageName())) continue;
                    searchIntent = new Intent(this, SearchStationActivity.class);
                    searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent = searchIntent;
                    break;
                }
                // searchIntent stays null only when no task of this app exists, and then the
                // launcher activity is started in a new task.
                if (searchIntent == null) {
                    intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.image_push_notification_layout);
            builder = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(bundle.getString("message", "")).setContent(remoteViews);
        } else {
            if (!bundle.getString("linkUrl", "").isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(bundle.getString("linkUrl", "")));
            } else {
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList = ((ActivityManager) this.getSystemService(ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
                Iterator<ActivityManager.RunningTaskInfo> runningTaskInfoIterator = runningTaskInfoList.iterator();
                Intent searchIntent = null;
                while (runningTaskInfoIterator.hasNext()) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoIterator.next();
                    if (!runningTaskInfo.baseActivity.getPackageName().equals(this.getPackageName())) continue;
                    searchIntent = new Intent(this, SearchStationActivity.class);
                    searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent = searchIntent;
                    break;
                }
                if (searchIntent == null) {
                    intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            builder = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(this.getString(R.string.app_name)).setContentText(message);
            remoteViews = null;
        }
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras
        // with those of this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, CommonCode.pendingIntentFlagUpdate(PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Every notification of this app is cleared first, so only this one remains visible.
        notificationManager.cancelAll();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notificationManager.notify(0, notification);

        // Same deferred image load as the station path, notifying id 0 again once the image is
        // ready.
        if (!bundle.getString("imageUrl", "").isEmpty()) {
            new Handler(this.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(GCMIntentService.this).load(bundle.getString("imageUrl", "")).into(remoteViews, R.id.pushImageView, 0, notification);
                }
            });
        }
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time; the whole push payload
     * travels in the extras bundle.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        sendNotification(intent.getExtras());
    }
}
