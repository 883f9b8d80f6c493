/*
 * Keeps one shared player for a list of recordings and plays its tracks either on the device
 * through TrackPlayer or on a connected Cast device, keeping a notification, a media session and a
 * call-state listener in step with playback. A screen registers a TrackPlayerInterface and gets
 * the CastContext through synClass, hands the list in with initNewPlaylistTracks, then picks
 * tracks with playPauseTrackAtIndex. lastPlayingPosition is the shared cursor that the play,
 * pause, next-track and notification paths all read, and the isPlaying flags on the tracks and the
 * playlist follow it. Player events come back through onPlayerBuffering, onStartPlayingSong,
 * onSongCompleted and onPlayingSongError, and Cast status comes in through onStatusUpdated, where
 * a finished item moves to the next track. stopAllAndReset empties the list, closes the player,
 * removes notifications and stops listening for calls.
 */
package com.dorvanix.listen2myradio.recording;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.RecordingModel;
import com.dorvanix.listen2myradio.firebase.MyNotificationHelper;
import com.dorvanix.listen2myradio.screens.RadioPlayerActivity;

import java.util.ArrayList;
import java.util.Random;

public class PlaylistPlayerManager implements RemoteMediaClient.Listener {
    private static final String TAG = "PlaylistPlayerManager";
    private static final String NOTIFICATION_TAG = "NOTIFICATION_TAG_PLAYLIST";
    private static final int NOTIFICATION_ID = 2222;
    /**
     * Created eagerly when the class loads. The constructor builds the TrackPlayer and media
     * session from the application instance, so AppController.getInstance() must already be
     * available the first time this class is used.
     */
    private static PlaylistPlayerManager ourInstance = new PlaylistPlayerManager();
    /**
     * Serves as the lowest valid index in the range check of playPauseTrackAtIndex and also as the
     * error code given to showCommonError.
     */
    private static final int INDEX_WRONG = 0;
    /**
     * Action strings put on the notification button's intent. The Pause action goes on the button
     * shown while a track plays, and the Play action on the button shown while it is paused.
     */
    static final String SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix." +
            "RadioService.SERVICE_TRACK_PAUSE";
    static final String SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix." +
            "RadioService.SERVICE_TRACK_PLAY";
    /**
     * Bound to mSession. The call listener and the Cast status handler send stop and play through
     * it, and the session callback for these only logs.
     */
    private MediaControllerCompat mController;
    /**
     * When true, getSongFromPlaylist picks a random next index. In this class it is only ever set
     * back to false, in stopAllAndReset.
     */
    private boolean isShuffle = false;

    /**
     * -1 means no track is selected. The delayed start in playNewSong and the remapping in
     * initNewPlaylistTracks both check this against the list size first.
     */
    private int lastPlayingPosition = -1;
    private TrackPlayerInterface mTrackPlayerInterface;
    private MediaSessionCompat mSession;
    private TrackPlayer mTrackPlayer;
    /**
     * Reused across updates so that only the title, text and action change. When it is null, the
     * next buildNotification builds a fresh base.
     */
    private NotificationCompat.Builder builder;
    /**
     * Never null after construction. initNewPlaylistTracks replaces only its arrayTracks, while
     * isPlaying follows the selected track.
     */
    private PlaylistModel mCurrentPlayingPlaylist;
    /**
     * Stays null until synClass succeeds. pauseSong, resumeSong and the Cast helpers call methods
     * on it without a null check.
     */
    private CastContext castContext;
    private TelephonyManager telephonyManager;

    public static PlaylistPlayerManager getInstance() {
        return ourInstance;
    }

    PlaylistModel getmCurrentPlayingPlaylist() {
        return mCurrentPlayingPlaylist;
    }

    /**
     * While a track is playing or buffering, ringing or off-hook stops it and marks it paused. When
     * the call ends (idle), a track paused that way starts again; one the user paused stays paused.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "Starting CallStateChange");
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mTrackPlayer.isPlaying() || mTrackPlayer.isBuffering()) {
                        mTrackPlayer.stopPlayback();
                        mController.getTransportControls().stop();
                        mTrackPlayer.setIsPause(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mTrackPlayer.isPause() && mCurrentPlayingPlaylist.isPlaying) {
                        mTrackPlayer.startPlayback();
                        mTrackPlayer.setIsPause(false);
                    }
                    break;
            }
        }
    };

    /**
     * The call-state listener is not registered here. playNewSong registers it and stopAllAndReset
     * removes it.
     */
    private PlaylistPlayerManager() {
        mTrackPlayer = new TrackPlayer(AppController.getInstance());
        initMediaSession();
        telephonyManager = (TelephonyManager) AppController.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        mCurrentPlayingPlaylist = new PlaylistModel();
    }

    /**
     * Carries the playing flag over to the new list. The first flagged track in the old list is
     * matched by exact ID, and the new entry with that ID is flagged. lastPlayingPosition follows
     * the current track, playing or paused, to its index in the new list. New tracks need non-null
     * IDs when these matches run.
     */
    void initNewPlaylistTracks(ArrayList<RecordingModel> arrayTracks) {
        // With an empty old list there is nothing to carry over, so the new list is taken as it is
        // and lastPlayingPosition is left unchanged.
        if (mCurrentPlayingPlaylist.arrayTracks.size() > 0) {

            RecordingModel mPlayingTrack = null;
            for (RecordingModel recordingModel : mCurrentPlayingPlaylist.arrayTracks) {
                if (recordingModel.isPlaying) {
                    mPlayingTrack = recordingModel;
                    break;
                }
            }
            if (mPlayingTrack != null && mPlayingTrack.ID != null) {
                for (RecordingModel recordingModel : arrayTracks) {
                    if (recordingModel.ID.equals(mPlayingTrack.ID)) {
                        recordingModel.isPlaying = true;
                        break;
                    }
                }
            }
            // Example: the old list is [A, B, C] with lastPlayingPosition 2 (C), and the new list
            // is [C, A], so the position becomes 0. If no ID matches, the old index is kept as it
            // is.
            if (lastPlayingPosition >= 0 && lastPlayingPosition < mCurrentPlayingPlaylist.arrayTracks.size()) {
                String currentID = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition).ID;
                for (int i = 0; i < arrayTracks.size(); i++) {
                    if (arrayTracks.get(i).ID.equals(currentID)) {
                        lastPlayingPosition = i;
                        break;
                    }
                }
            }
        }
        // The caller's list is kept by reference. stopAllAndReset clears this same list object.
        mCurrentPlayingPlaylist.arrayTracks = arrayTracks;
    }

    /**
     * Toggles the track that is already selected, or switches to another one. Example: with
     * lastPlayingPosition 3 and track 3 playing, pos 3 clears its flag and pauses, while pos 5
     * sets the cursor to 5 and starts a new song.
     */
    void playPauseTrackAtIndex(int pos) {
        // Accepts only indexes from 0 to size-1. Anything else shows a toast that includes the
        // current cursor, and no state changes.
        if (pos < mCurrentPlayingPlaylist.arrayTracks.size()
                && pos >= INDEX_WRONG) {
            RecordingModel track = mCurrentPlayingPlaylist.arrayTracks.get(pos);
            if (pos == lastPlayingPosition) {

                // For the selected track, its isPlaying flag alone decides whether this press
                // resumes or pauses.
                track.isPlaying = !track.isPlaying;
                if (track.isPlaying) {
                    resumeSong();
                } else {
                    pauseSong();
                }
            } else {
                // The cursor is set before playNewSong because its delayed task reads
                // lastPlayingPosition when it runs.
                lastPlayingPosition = pos;
                track.isPlaying = true;
                playNewSong();
            }

            /*
             * Mark other tracks inactive
             */
            for (RecordingModel recordingModel : mCurrentPlayingPlaylist.arrayTracks) {
                // The match ignores case, so every track whose ID equals the chosen one apart from
                // case keeps its flag.
                if (recordingModel.ID.equalsIgnoreCase(track.ID)) {
                    // *** Current Song
                    continue;
                }
                recordingModel.isPlaying = false;
            }

            // The playlist flag copies the chosen track's flag. The call listener checks it when a
            // call ends to decide whether to restart playback.
            mCurrentPlayingPlaylist.isPlaying = track.isPlaying;

        } else {
            showCommonError(INDEX_WRONG);
        }
    }

    /**
     * Marks the current track and the playlist as playing, resumes on Cast when a session is
     * connected and on the device otherwise, then swaps the notification to a Pause button. Only
     * an empty list is guarded, so lastPlayingPosition must already be a valid index.
     */
    private void resumeSong() {
        if (mCurrentPlayingPlaylist == null) {
            return;
        }
        if (mCurrentPlayingPlaylist.arrayTracks.size() == 0) {
            return;
        }
        mCurrentPlayingPlaylist.arrayTracks
                .get(lastPlayingPosition).isPlaying = true;
        mCurrentPlayingPlaylist.isPlaying = true;

        // A connected Cast session takes priority, and in that case the local player is not
        // touched.
        if (castContext.getSessionManager().getCurrentCastSession() != null &&
                castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            resumeCast();
        } else {
            mTrackPlayer.resumeTrack();
        }
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onRefreshUI();
        }
        buildNotification(android.R.drawable.ic_media_pause, "Pause"
                , SERVICE_TRACK_PAUSE);
    }

    /**
     * Only INDEX_WRONG sets a message. Any other code passes null to showToast.
     */
    private void showCommonError(int errorCode) {
        String message = null;
        switch (errorCode) {
            case INDEX_WRONG:
                message = "Please check this developer(G) last POS" + lastPlayingPosition;
                break;
        }

        CommonCode.showToast(message);

    }

    /**
     * Entry point for the notification's Pause button. pauseSong already calls onRefreshUI, so the
     * listener gets a second refresh here.
     */
    void pauseFromNotification() {
        pauseSong();
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onRefreshUI();
        }
    }

    /**
     * Entry point for the notification's Play button. As with pause, resumeSong has already
     * refreshed the UI once.
     */
    void resumeFromNotification() {
        resumeSong();
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onRefreshUI();
        }
    }

    /**
     * Replaces any earlier listener and fetches the shared CastContext. If that throws, the
     * exception is printed and castContext keeps its previous value, which is null if it was never
     * set.
     */
    void synClass(TrackPlayerInterface mTrackPlayerInterface) {

        this.mTrackPlayerInterface = mTrackPlayerInterface;
        try {
            castContext = CastContext.getSharedInstance(AppController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the cursor forward through getSongFromPlaylist, clears the flags on all other tracks,
     * then starts the new track after the usual delay. mCurrentPlayingPlaylist.isPlaying is not
     * changed here.
     */
    private void playSongNext() {
        RecordingModel track = getSongFromPlaylist();

        /*
         * Mark other tracks inactive
         */
        {
            for (RecordingModel recordingModel : mCurrentPlayingPlaylist.arrayTracks) {
                if (recordingModel.ID.equalsIgnoreCase(track.ID)) {
                    // *** Current Song
                    continue;
                }
                recordingModel.isPlaying = false;
            }
        }

        playNewSong();
    }

    /**
     * Picks the next index and sets it as the cursor. Example in order mode with 5 tracks: from 4,
     * 5 is out of range and wraps to 0; from -1 the next index is 0. In shuffle mode it draws
     * again until the index differs from the current one, and from -1 the first draw is accepted.
     */
    private RecordingModel getSongFromPlaylist() {
        int currentPosition = lastPlayingPosition;
        int trackCount = mCurrentPlayingPlaylist.arrayTracks.size();
        int newPosition;
        if (isShuffle) {
            newPosition = currentPosition;
            while (newPosition == currentPosition) {
                Random rand = new Random();
                newPosition = rand.nextInt(trackCount);
            }
        } else {
            newPosition = currentPosition + 1;
        }
        // The range guard catches the order-mode overflow past the last track and resets it to the
        // start.
        if (newPosition >= trackCount || newPosition < 0) {
            newPosition = 0;
        }

        RecordingModel track = mCurrentPlayingPlaylist.arrayTracks.get(newPosition);
        // The new track is flagged and the cursor moved before returning, so playNewSong's delayed
        // task reads this track.
        track.isPlaying = true;
        lastPlayingPosition = newPosition;
        return track;
    }

    /**
     * Setting the cursor to -1 makes any pending start from playNewSong return without playing
     * anything. cancelAll removes every notification this app has posted, not just the playlist
     * one, and the call listener is turned off.
     */
    public void stopAllAndReset() {
        lastPlayingPosition = -1;
        isShuffle = false;
        mCurrentPlayingPlaylist.arrayTracks.clear();
        mTrackPlayer.closeAll();
        builder = null;
        NotificationManagerCompat notificationManager = NotificationManagerCompat
                .from(AppController.getInstance());
        notificationManager.cancelAll();
        cancelPhoneListener();
    }


    /*
     * Tell radio service that clear all because tracks is starting playing
     *
     * */
    private void stopRadioAndPodCastService() {
        // Asks the host, through the listener, to stop the radio before a track starts. Without a
        // registered listener the radio is left running.
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.stopRadioService();
        }
    }

    /**
     * Registers the call listener, stops the radio, then after 500 ms plays whatever the cursor
     * points to. new Handler() uses the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread.
     */
    private void playNewSong() {

        //Play New Song
        requestPhoneListener();
        stopRadioAndPodCastService();
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read when the delay fires, so a position change within the 500 ms plays the
                // newer track, and a reset within it (no track selected) plays none.
                if (lastPlayingPosition < 0 || lastPlayingPosition >= mCurrentPlayingPlaylist.arrayTracks.size()) {
                    return;
                }
                RecordingModel mTrack = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
                // Local playback starts here. The start and buffering events then return to
                // onStartPlayingSong and onPlayerBuffering.
                mTrackPlayer.playTracks(mTrack);
                if (mTrackPlayerInterface != null) {
                    mTrackPlayerInterface.onRefreshUI();
                }
            }
        }, 500);

    }

    private void playNextSong() {
        playSongNext();
    }

    /**
     * Mirrors resumeSong: it clears the track and playlist flags, pauses on Cast or on the device,
     * refreshes the UI and shows a Play button. The same precondition on a valid cursor applies.
     */
    private void pauseSong() {
        if (mCurrentPlayingPlaylist == null) {
            return;
        }
        if (mCurrentPlayingPlaylist.arrayTracks.size() == 0) {
            return;
        }
        mCurrentPlayingPlaylist.arrayTracks
                .get(lastPlayingPosition).isPlaying = false;
        mCurrentPlayingPlaylist.isPlaying = false;

        if (castContext.getSessionManager().getCurrentCastSession() != null &&
                castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            pauseCast();
        } else {
            mTrackPlayer.pauseTrack();
        }
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onRefreshUI();
        }
        // A Play-titled notification does not get the ongoing and no-clear flags in
        // buildNotification, so the user can dismiss it while playback is paused.
        buildNotification(android.R.drawable.ic_media_play, "Play",
                SERVICE_TRACK_PLAY);
    }

    /**
     * Forwards the buffering state so the screen can show that the track is being prepared.
     */
    void onPlayerBuffering() {
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onPreparing();
        }
    }

    /**
     * Rebuilds the notification with a Pause button once playback really starts, so it reflects
     * the current track.
     */
    void onStartPlayingSong() {
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onStartPlaying();
        }
        buildNotification(android.R.drawable.ic_media_pause, "Pause",
                SERVICE_TRACK_PAUSE);
    }

    void onPlayingSongError(String errorMessage) {
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onPlayerError(errorMessage);
        }
    }

    /**
     * Advances to the next track, with shuffle or order applied, and refreshes straight away. The
     * delayed start in playNewSong refreshes again once the track is handed to the player.
     */
    void onSongCompleted() {
        playSongNext();

        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onRefreshUI();
        }
    }

    private void playOnCast(RecordingModel songModel) {

        //Play on Chromecast
        try {
            prepareCast(songModel);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only when a connected session's media client reports it is playing. Otherwise nothing
     * is sent.
     */
    private void pauseCast() {
        if (castContext.getSessionManager().getCurrentCastSession() != null &&
                castContext.getSessionManager().getCurrentCastSession().isConnected()
                &&
                castContext.getSessionManager().
                        getCurrentCastSession().getRemoteMediaClient().isPlaying()
        ) {
            castContext.getSessionManager().getCurrentCastSession().
                    getRemoteMediaClient().pause();
        }
    }

    /**
     * Sends play only when a connected session's client is not already playing, so a repeated
     * resume does not send a second request.
     */
    private void resumeCast() {
        if (castContext.getSessionManager().getCurrentCastSession() != null &&
                castContext.getSessionManager().getCurrentCastSession().isConnected()
                &&
                !castContext.getSessionManager().getCurrentCastSession().
                        getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().
                    getRemoteMediaClient().play();
        }
    }

    /**
     * Passes straight through to the TrackPlayer.
     */
    public void dummySeek() {
        mTrackPlayer.dummySeek();
    }

    /**
     * Hands the position reported by Cast back to the local player so it continues from there on
     * the device.
     */
    public void serviceCastPlayStoped(long pos_from_cast) {
        //Radio Play stoped Now start podcast on old position
        if (mTrackPlayer != null) {
            mTrackPlayer.playPodcastAfterCast(pos_from_cast);
        }
    }

    /**
     * Moves the current track to Cast only if the local player is playing at this moment.
     * Otherwise the device is left idle.
     */
    public void serviceCastPlayStart() {
        //Radio Play started Now stop podcast

        if (mTrackPlayer.isPlaying()) {

            //Play on Chromecast
            try {
                prepareCast(mTrackPlayer.currentTrack);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Requires a current Cast session. If the device is already playing, it is stopped and the
     * calling thread is blocked for one second before the new item is loaded. Title, duration as
     * subtitle and the playlist image when one is present go into the metadata, and the item
     * starts at once from the local position.
     */
    private void prepareCast(RecordingModel track) throws InterruptedException {

        if (castContext.getSessionManager().getCurrentCastSession().
                getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().
                    getRemoteMediaClient().stop();
            Thread.sleep(1000);
        }


        // The track is stored as the player's current track, so a later return to local playback
        // or another move to Cast refers to it.
        mTrackPlayer.currentTrack = track;

        long position = mTrackPlayer.getPoscastPosition();
        // The local position is read before the local player stops, so the device starts where
        // playback was.
        mTrackPlayer.stopPocast();


        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, track.name);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, track.songDuration);

        if (mCurrentPlayingPlaylist != null) {
            if (mCurrentPlayingPlaylist.playlistImage != null &&
                    !mCurrentPlayingPlaylist.playlistImage.isEmpty()) {
                mediaMetadata.addImage(new WebImage(Uri.parse(mCurrentPlayingPlaylist.playlistImage)));
            }
        }


        MediaInfo mediaInfo = new MediaInfo.Builder(track.songPath)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("audio/mpeg")
                .setMetadata(mediaMetadata)
                .build();

        // Removing before adding leaves this object registered once with the client, however many
        // times prepareCast runs.
        castContext.getSessionManager().getCurrentCastSession().
                getRemoteMediaClient().removeListener(this);
        castContext.getSessionManager().getCurrentCastSession().
                getRemoteMediaClient().addListener(this);
        castContext.getSessionManager().getCurrentCastSession().
                getRemoteMediaClient().load(mediaInfo, true, position);


    }

    /**
     * Builds the shared base only once (channel, icons, tap intent to RadioPlayerActivity, media
     * style, colour). Each call then sets the title and text from the current track, replaces the
     * single button, tags the extras with the title, and posts under a fixed tag and id after
     * cancelling the old one. The cursor must point at a valid track.
     */
    private void buildNotification(int icon, String title,
                                   String action, Bundle... data) {
        Intent resultIntent = new Intent(AppController.getInstance(), RadioPlayerActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (builder == null) {
            // Channels exist only from Android O, so older versions get an empty channel id.
            String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    MyNotificationHelper.getInstance()
                            .getChannelID(MyNotificationHelper.ChannelType.Playlist, AppController.getInstance()) : "";

            builder = new NotificationCompat.Builder(AppController.getInstance(), channelId);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(AppController.getInstance()
                                    .getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(PendingIntent.getActivity
                            (AppController.getInstance(),
                                    0,
                                    resultIntent,
                                    CommonCode.pendingIntentFlagUpdate(
                                            PendingIntent.FLAG_CANCEL_CURRENT)))
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle())
                    .setColor(Color.parseColor("#009FEB"));
        }

        // From Lollipop the small icon is replaced, so the launcher icon set above is only used as
        // the small icon on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_logo_alpha);
        }

        RecordingModel track = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);

        builder.setContentText(track.songDuration);
        builder.setContentTitle(track.name);
        builder.setPriority(Notification.PRIORITY_HIGH);

        /*
         * Replace the previous play/pause button with the current one
         * */
        builder.mActions.clear();
        try {
            builder.addAction(generateAction(icon, title, action));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        builder.setExtras(bundle);

        Notification notification;
        NotificationManagerCompat notificationManager = NotificationManagerCompat
                .from(AppController.getInstance());
        notification = builder.build();
        //Dismiss old
        notificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
        // Only the playing state, titled Pause, becomes ongoing and no-clear, so it cannot be
        // swiped away while audio plays.
        if (title.equals("Pause")) {
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT
                    | Notification.FLAG_NO_CLEAR;
        }
        // The compat builder may produce no contentView, so the icon override is applied only when
        // one exists.
        if (notification.contentView != null) {
            notification.contentView.setImageViewResource(android.R.id.icon, R.mipmap.ic_launcher);
        }
        //Show New Pause Play notification
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    /**
     * Wraps a service intent for TrackNotification in the button. The action string is part of
     * intent matching, so the Play and Pause intents stay separate PendingIntents even though both
     * use request code 1.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction
    ) {
        Intent intent = new Intent(AppController.getInstance(), TrackNotification.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent =
                PendingIntent.getService(AppController.getInstance(), 1, intent,
                        CommonCode.pendingIntentFlagUpdate(PendingIntent.FLAG_UPDATE_CURRENT));
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /*
     *  media session and controller for station
     *
     * */
    private void initMediaSession() {
        // Runs once per instance. The session routes media buttons through MediaButtonReceiver, is
        // made active, and gets a controller that the rest of the class uses. The callbacks only
        // log, except onCustomAction, which copies the given extras onto the session.
        if (mSession == null) {
            ComponentName mediaButtonReceiver = new
                    ComponentName(AppController.getInstance().getPackageName(),
                    MediaButtonReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(AppController.getInstance(),
                    0, mediaButtonIntent
                    , CommonCode.pendingIntentFlagUpdate(PendingIntent.FLAG_UPDATE_CURRENT));
            mSession = new MediaSessionCompat(AppController.getInstance(),
                    TAG, mediaButtonReceiver, mediaButtonPendingIntent);

            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            mController = new MediaControllerCompat(AppController.getInstance(), mSession);
            mSession.setActive(true);

            mSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.e(TAG, "onPlay");
                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.e(TAG, "onStop");
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    Log.e(TAG, "onCustomAction");
                    mSession.setExtras(extras);
                }
            });
        }
    }

    @Override
    public void onMetadataUpdated() {

    }

    /**
     * Maps Cast player states onto this class. Idle because the item finished advances to the next
     * track, idle because it was cancelled or paused sends stop to the local session, and playing
     * sends play. Any exception, such as the session having gone away, is printed and ignored.
     */
    @Override
    public void onStatusUpdated() {
        try {
            int mPlayerState = castContext.getSessionManager().
                    getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().
                    getCurrentCastSession().getRemoteMediaClient().getIdleReason();
            switch (mPlayerState) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_CANCELED:
                            mController.getTransportControls().stop();
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            playNextSong();
                            break;
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            break;
                        case MediaStatus.IDLE_REASON_NONE:
                            break;
                    }

                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    mController.getTransportControls().stop();
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    mController.getTransportControls().play();
                    break;
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdBreakStatusUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    /**
     * Registers for call-state changes each time a new song starts. Listening with the same
     * listener again does not add a second registration.
     */
    private void requestPhoneListener() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * LISTEN_NONE stops call-state events for this listener until playNewSong registers it again.
     */
    private void cancelPhoneListener() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Callbacks from this class to the host screen. stopRadioService is asked for before each new
     * track, and the other methods report player progress, errors and UI refreshes.
     */
    interface TrackPlayerInterface {

        void onPlayerError(String message);

        void onStartPlaying();

        void onPreparing();

        void onRefreshUI();

        void stopRadioService();
    }
}
