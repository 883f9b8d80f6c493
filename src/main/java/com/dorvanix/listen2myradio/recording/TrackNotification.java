package com.dorvanix.listen2myradio.recording;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the Play and Pause buttons of the playlist notification and hands them to
 * PlaylistPlayerManager. Other actions are ignored.
 */
public class TrackNotification extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (PlaylistPlayerManager.SERVICE_TRACK_PAUSE.equals(action)) {
            PlaylistPlayerManager.getInstance().pauseFromNotification();
        } else if (PlaylistPlayerManager.SERVICE_TRACK_PLAY.equals(action)) {
            PlaylistPlayerManager.getInstance().resumeFromNotification();
        }
        // Nothing runs in the background, so the service ends with each command.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
