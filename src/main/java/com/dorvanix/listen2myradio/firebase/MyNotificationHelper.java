package com.dorvanix.listen2myradio.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels of the app, one per kind of player notification.
 */
public class MyNotificationHelper {

    private static final MyNotificationHelper ourInstance = new MyNotificationHelper();

    public enum ChannelType {
        RadioPodcast,
        Playlist
    }

    public static MyNotificationHelper getInstance() {
        return ourInstance;
    }

    private MyNotificationHelper() {
    }

    /**
     * Creates the channel the first time it is asked for (Android O and later only) and returns its
     * id. Low importance, so the frequent player updates make no sound.
     */
    public String getChannelID(ChannelType type, Context context) {
        String channelId;
        String channelName;
        switch (type) {
            case Playlist:
                channelId = "channel_playlist";
                channelName = "Recordings player";
                break;
            default:
                channelId = "channel_radio_podcast";
                channelName = "Radio player";
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        return channelId;
    }
}
