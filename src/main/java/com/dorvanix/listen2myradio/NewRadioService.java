/*
 * Plays a radio station's stream either on the device through NewRadioPlayer or on a Cast
 * receiver, and keeps a media session and a foreground notification in step with it. Commands
 * arrive as start intents in onStartCommand, which stores the station JSON and routes each action
 * to local play or stop, Cast play or stop, a status query, or recording. The player reports back
 * through the RadioPlayerInterface callbacks. These broadcast an int "buffering" code on
 * BROADCAST_BUFFER for the UI and call the session's transport controls, whose callback rebuilds
 * the notification. Audio focus, a call-state listener, a Wi-Fi lock and a connectivity receiver
 * are taken once playback starts and given up at different points: focus on stop or error, the
 * call listener on error, and the lock and receiver only when the service ends. Cast status
 * changes arrive through onStatusUpdated and are copied into the local player's flags.
 */
package com.dorvanix.listen2myradio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.assets.IcyURLStreamHandler;
import com.dorvanix.listen2myradio.classData.Station;
import com.dorvanix.listen2myradio.firebase.MyNotificationHelper;
import com.dorvanix.listen2myradio.recording.PlaylistPlayerManager;
import com.dorvanix.listen2myradio.screens.RadioPlayerActivity;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts at once as the player's callback, the audio focus listener and the Cast remote client's
 * listener, so all three kinds of events land on the same fields and the same UI broadcast.
 */
public class NewRadioService extends Service implements
        NewRadioPlayer.RadioPlayerInterface,
        AudioManager.OnAudioFocusChangeListener, RemoteMediaClient.Listener {
    /**
     * onStartCommand compares the intent's action with each of these in turn. An action that
     * matches none of them has no effect beyond storing the station extra.
     */
    public static final String SERVICE_IS_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_IS_PLAY";
    public static final String SERVICE_IS_PLAY_CAST = "com.dorvanix.dorvanix.RadioService.SERVICE_IS_PLAY_CAST";
    public static final String SERVICE_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAY";
    public static final String SERVICE_STOP = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP";
    public static final String SERVICE_PLAY_CAST = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAY_CAST";
    public static final String SERVICE_STOP_CAST = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP_CAST";
    public static final String SERVICE_STOP_AND_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP_AND_PLAY";
    public static final String SERVICE_STOP_AND_PLAY_CAST = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP_AND_PLAY_CAST";
    /**
     * Action of the single status broadcast. Its "buffering" extra carries a code: 1 after prepare
     * or a Cast load, 2 playing (show pause), 3 stopped (show play), 4 error with "errorType", 5
     * new song with "metadata", plus RECORDING_STARTED and RECORDING_STOPPED.
     */
    public static final String BROADCAST_BUFFER = "com.dorvanix.dorvanix.RadioService.broadcastbuffer";
    /**
     * Extra key whose value is the station as a JSON string, parsed into stationJsonObject.
     */
    public final static String STATION_JSON = "STATION_JSON";
    /**
     * Passed to every startForeground call, so each rebuild replaces the same foreground
     * notification.
     */
    public final static int NOTIFICATION_ID = 2222;
    public static final String START_RECORDING = "com.dorvanix.dorvanix.RadioService.START_RECORDING";
    public static final String STOP_RECORDING_SAVE_ME = "com.dorvanix.dorvanix.RadioService.START_RECORDING_STOP";
    public static final String STOP_RECORDING_DISCARD_ME = "com.dorvanix.dorvanix.RadioService.STOP_RECORDING_DISCARD_ME";
    private static final String TAG = "RadioServiceL2MR";

    /**
     * These share the "buffering" extra with the playback codes 1 to 5, so they take values
     * outside that range.
     */
    public final static int RECORDING_STOPPED = 6;
    public final static int RECORDING_STARTED = 7;
    /**
     * Kept as a field because the Glide callback in buildNotification builds from it later. A
     * newer buildNotification call replaces it, so a late cover image is applied to the latest
     * content.
     */
    private NotificationCompat.Builder builder;

    /**
     * Records whether connectionBroadcastReceiver is registered, so registering and unregistering
     * each happen at most once in a row.
     */
    private boolean isBroadcastRegister;
    private NewRadioPlayer radioPlayer;
    private CastContext castContext;
    private CastSession castSession;
    private AudioManager audioManager;
    /**
     * Most recent station from any start intent. It is reused to restart playback after a call or
     * after the network returns, and to build the Cast media info.
     */
    private JSONObject stationJsonObject;
    /**
     * Last song metadata, replayed to the UI on SERVICE_IS_PLAY. It is cleared on stop, on error
     * and on a Cast station switch.
     */
    private JSONObject lastMetadata;
    /**
     * True only when a duckable focus loss actually lowered the volume, so a later focus gain
     * raises it only in that case.
     */
    private boolean isVolumeDown;
    private MediaSessionCompat mSession;
    private MediaControllerCompat mController;
    private WifiManager.WifiLock mwWifiLock;
    /**
     * One intent is reused for every status broadcast. Extras accumulate on it, so a broadcast
     * also carries any earlier "metadata" or "errorType" beside its new "buffering" code.
     */
    private Intent bufferIntent;

    /**
     * Client of the session used for the last Cast load. This service is registered as its
     * listener.
     */
    private RemoteMediaClient remoteMediaClient;

    public void onCreate() {
        super.onCreate();
        /**
         * Creating stream handler
         */
        try {
            // The URL stream handler factory can be set only once per process, so a later attempt
            // throws; the catch logs this and goes on. The factory resolves only "icy" URLs to
            // IcyURLStreamHandler and returns null for every other protocol, which leaves the
            // platform's default handlers in place.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d("RadioService", "Asking for stream handler for protocol: '" + protocol + "'");
                    if ("icy".equals(protocol))
                        return new IcyURLStreamHandler();
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w("RadioService", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }


        // WIFI_MODE_FULL keeps the Wi-Fi radio active. The lock is created here, acquired in
        // onPrepeard and released in onDestroy or onTaskRemoved.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mwWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "myLock");
        bufferIntent = new Intent(BROADCAST_BUFFER);
        // Registering the service as the player's callback routes player events back into
        // onPrepeard, onStartPlayed, onStopPlayed, onPlayerError and onMetaDataAvaliable.
        radioPlayer = new NewRadioPlayer(this);
        radioPlayer.setRadioPlayerInterface(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // getSharedInstance can throw when Cast is unavailable, and castContext then stays null.
        // isGoogleCasting and getMediaStatus report no casting in that case, and playChromeCast
        // tries to obtain the context again.
        try {
            if (castContext == null) {
                castContext = CastContext.getSharedInstance(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null because the service is only started, never bound. Clients send commands as
     * start intents and read state from the BROADCAST_BUFFER broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs for every start intent. The media session is created first because the callbacks
     * reached from the branches below call mController. A null intent, as on a sticky restart,
     * only ensures the session. The station extra is parsed before any branch, so every action can
     * replace the stored station; malformed JSON is logged and the previous station is kept.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initMediaSession();
        if (intent == null) {
            return Service.START_STICKY;
        }
        if (intent.hasExtra(STATION_JSON)) {
            try {
                stationJsonObject = new JSONObject(intent.getStringExtra(STATION_JSON));
                radioPlayer.setStationJsonObject(stationJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (intent.getAction().equals(SERVICE_PLAY)) {
            // The shared playlist player is stopped and reset before the radio starts.
            PlaylistPlayerManager.getInstance().stopAllAndReset();
            try {
                playRadio(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals(SERVICE_STOP)) {
            stopRadio();
        } else if (intent.getAction().equals(SERVICE_IS_PLAY)) {
            if (radioPlayer.isPlaying()) {
                resetPlayButtonToPause();
                onMetaDataAvaliable(lastMetadata);
            } else if (isGoogleCasting()) {
                if (getMediaStatus() == MediaStatus.PLAYER_STATE_PLAYING) {
                    // The content id is the URL that playChromeCast gave to MediaInfo.Builder.
                    String url = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId();
                    try {
                        if (url.equals(radioPlayer.getStreamUrl())) {
                            resetPlayButtonToPause();
                            radioPlayer.setIsPlaying(true);
                            radioPlayer.setIsBuffering(false);
                            radioPlayer.setIsPause(false);
                            radioPlayer.startTimer();
                            // Removing before adding keeps this service registered once, so each
                            // status update is delivered a single time.
                            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
                            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().addListener(this);
                        } else {
                            // A different station is on the receiver: remote playback is stopped
                            // and the session ended, with true also stopping casting on the
                            // receiver.
                            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
                            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                            castContext.getSessionManager().endCurrentSession(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                resetPlayButtonToPlay();
            }
        } else if (intent.getAction().equals(SERVICE_STOP_AND_PLAY)) {
            // Switches station only while the phone is playing and not buffering, using the
            // station parsed above. In any other state this action changes only the stored
            // station.
            if (radioPlayer.isPlaying() && !radioPlayer.isBuffering()) {
                radioPlayer.stopRadio();
                // restart playback with the station passed in the intent
                if (intent.hasExtra(STATION_JSON)) {
                    try {
                        radioPlayer.playRadio(stationJsonObject, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (intent.getAction().equals(SERVICE_PLAY_CAST)) {
            playChromeCast();
        } else if (intent.getAction().equals(SERVICE_STOP_CAST)) {
            stopChromeCast();
        } else if (intent.getAction().equals(SERVICE_IS_PLAY_CAST)) {
            isPlayCast();
        } else if (intent.getAction().equals(SERVICE_STOP_AND_PLAY_CAST)) {
            stopAndPlayCast();
        } else if (intent.getAction().equals(START_RECORDING)) {
            // Recording commands are forwarded to the player. Their outcome comes back through
            // onRecordingStarted and onRecordingStopped.
            if (radioPlayer != null) {
                radioPlayer.startRecording();
            }
        } else if (intent.getAction().equals(STOP_RECORDING_SAVE_ME)) {
            if (radioPlayer != null) {
                radioPlayer.stopRecordingWithSave();
            }
        } else if (intent.getAction().equals(STOP_RECORDING_DISCARD_ME)) {
            if (radioPlayer != null) {
                radioPlayer.stopRecordingWithoutSave();
            }
        }
        // START_STICKY lets the system recreate the service after it is killed. It is then started
        // with a null intent, which is handled at the top of this method.
        return Service.START_STICKY;
    }

    /**
     * Tears down playback, the session's state, the Wi-Fi lock, audio focus and the call listener.
     * Each step that may throw has its own try, so one failure does not skip the rest.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReciever();

        stopSelf();

        // mController is null if no start intent ever ran initMediaSession; the catch covers that
        // case.
        try {
            radioPlayer.stopRadio();
            mController.getTransportControls().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mwWifiLock.isHeld()) {
            mwWifiLock.release();
        }
        try {
            cancelAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cancelPhoneListener();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Notifications are cleared 200 ms later on the main looper, not at once. cancelAll
        // removes every notification this app posted, not only NOTIFICATION_ID.
        final Runnable r = new Runnable() {
            public void run() {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(NewRadioService.this);
                notificationManager.cancelAll();
            }
        };
        new Handler(getMainLooper()).postDelayed(r, 200);
    }

    /**
     * Runs when the app's task is removed from recents. It performs the same teardown as
     * onDestroy, but clears notifications immediately rather than after a delay.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved");
        unregisterBroadcastReciever();

        stopSelf();

        try {
            radioPlayer.stopRadio();
            mController.getTransportControls().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mwWifiLock.isHeld()) {
            mwWifiLock.release();
        }
        try {
            cancelAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cancelPhoneListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(NewRadioService.this);
        notificationManager.cancelAll();
    }

    /**
     * These Cast listener callbacks have no work to do here; of the listener's methods, only
     * onStatusUpdated acts.
     */
    @Override
    public void onAdBreakStatusUpdated() {

    }

    @Override
    public void onMetadataUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    /**
     * Relays the player's recording events to the UI as codes 7 and 6 on the shared broadcast
     * intent.
     */
    @Override
    public void onRecordingStarted() {
        bufferIntent.putExtra("buffering", RECORDING_STARTED);
        sendBroadcast(bufferIntent);
    }

    @Override
    public void onRecordingStopped() {
        bufferIntent.putExtra("buffering", RECORDING_STOPPED);
        sendBroadcast(bufferIntent);
    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    /**
     * The next three helpers send the playback codes 3, 2 and 1 described at BROADCAST_BUFFER.
     */
    private void resetPlayButtonToPlay() {
        bufferIntent.putExtra("buffering", 3);
        sendBroadcast(bufferIntent);
    }

    private void resetPlayButtonToPause() {
        bufferIntent.putExtra("buffering", 2);
        sendBroadcast(bufferIntent);
    }

    private void resetProgressDialog() {
        bufferIntent.putExtra("buffering", 1);
        sendBroadcast(bufferIntent);
    }

    /**
     * Called by the player once the stream is prepared. It sends code 1, then starts watching call
     * state and requests audio focus, so both are active before audio is heard.
     */
    @Override
    public void onPrepeard() {
        resetProgressDialog();
        requestPhoneListener();
        requestAudioFocus();
        // Keeps Wi-Fi awake while the stream plays; onDestroy and onTaskRemoved release it.
        if (!mwWifiLock.isHeld()) {
            mwWifiLock.acquire();
        }
    }

    /**
     * play() on the transport controls reaches the session callback's onPlay, which builds the
     * playing notification and calls startForeground.
     */
    @Override
    public void onStartPlayed() {
        resetPlayButtonToPause();
        mController.getTransportControls().play();
    }

    /**
     * The player asks to move playback to the receiver; playChromeCast does the load.
     */
    @Override
    public void onStartCast() {
        playChromeCast();
    }

    /**
     * stop() on the controls reaches the session callback's onStop, which rebuilds the
     * notification as paused with a Play button.
     */
    @Override
    public void onStopPlayed() {
        // Clearing lastMetadata keeps SERVICE_IS_PLAY from replaying an earlier song after a stop.
        // The phone listener stays on: a call stops playback through here, and its next state resumes it.
        resetPlayButtonToPlay();
        cancelAudioFocus();
        mController.getTransportControls().stop();
        lastMetadata = null;
    }

    /**
     * Sends code 4 with the message resource id as "errorType". Unlike a stop, this also cancels
     * the call listener, so the end of a call cannot restart a failed stream. The notification is
     * left as it was.
     */
    @Override
    public void onPlayerError(int messageId) {
        bufferIntent.putExtra("buffering", 4);
        bufferIntent.putExtra("errorType", messageId);
        sendBroadcast(bufferIntent);
        cancelAudioFocus();
        cancelPhoneListener();
        lastMetadata = null;
    }

    /**
     * A null metadata object, such as a cleared lastMetadata replayed by SERVICE_IS_PLAY, does
     * nothing. Otherwise the raw JSON is broadcast as code 5 and saved, and a cover URL is taken
     * from whichever key artist_json has first: "data", then "artist", then "results". Artist,
     * title and cover go to the session as custom action "metadata". A missing key throws and is
     * caught after the broadcast, so the notification then keeps its old text.
     */
    @Override
    public void onMetaDataAvaliable(JSONObject metadata) {
        if (metadata != null) {
            try {
                bufferIntent.putExtra("buffering", 5);
                bufferIntent.putExtra("metadata", metadata.toString());
                sendBroadcast(bufferIntent);
                lastMetadata = metadata;
                Bundle bundle = new Bundle();
                bundle.putString("cover", "");
                if (lastMetadata.getJSONObject("artist_json").has("data")) {
                    // Example: artist_json {"data":[{"track":{"imageurl":"u"}}]} gives cover "u",
                    // taken from the first element of data.
                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl"));
                } else if (lastMetadata.getJSONObject("artist_json").has("artist")) {
                    // Takes the "#text" of the fourth entry of artist.image; fewer than four
                    // entries throws, which is caught below.
                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text"));
                } else if (lastMetadata.getJSONObject("artist_json").has("results")) {
                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getJSONArray("results").getJSONObject(0).getString("artworkUrl100"));
                }
                bundle.putString("artist", metadata.getString("artist_name"));
                bundle.putString("title", metadata.getString("song_name"));
                mController.getTransportControls().sendCustomAction("metadata", bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //==============================================================================================

    private void requestAudioFocus() {
        // Requests lasting focus on the music stream. All later changes arrive in
        // onAudioFocusChange.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void cancelAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    private void unregisterBroadcastReciever() {
        // Guarded by the flag because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (isBroadcastRegister) {
            unregisterReceiver(connectionBroadcastReceiver);
            isBroadcastRegister = false;
        }
    }

    /**
     * Pauses and resumes the stream with connectivity. On a lost connection it stops a playing
     * player and sets isStopViaNetwork. On a connected network it restarts the stored station only
     * when that mark is set. Intents without extras are ignored.
     */
    private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null)
                return;
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
            NetworkInfo ni = manager.getActiveNetworkInfo();

            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                if (radioPlayer.isStopViaNetwork) {
                    try {
                        radioPlayer.playRadio(stationJsonObject, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (ni == null || (ni.getState() != null && ni.getState() == NetworkInfo.State.DISCONNECTED) || ni.getState() == NetworkInfo.State.DISCONNECTING) {
                if (radioPlayer != null) {
                    Log.d("RadioServiceL2MR", "disconnected");
                    if (radioPlayer.isPlaying()) {
                        radioPlayer.isStopViaNetwork = true;
                        radioPlayer.setCurrentConnectionType(-1);
                        radioPlayer.stopRadio();
                    }

                }
            }
        }
    };

    /**
     * Called on each play request from playRadio. The flag makes repeated plays register the
     * receiver only once.
     */
    private void registerBroadcastReciever() {
        if (!isBroadcastRegister) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionBroadcastReceiver, filter);
            isBroadcastRegister = true;
        }
    }

    /**
     * Ringing or off-hook while playing or buffering stops playback and marks it paused. When the
     * call ends (idle) while so paused, the current station restarts and the pause mark is cleared.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "Starting CallStateChange");
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // Buffering counts as well, so a stream that is still starting is stopped
                    // instead of beginning during a call.
                    if (radioPlayer.isPlaying() || radioPlayer.isBuffering()) {
                        radioPlayer.stopRadio();
                        mController.getTransportControls().stop();
                        radioPlayer.setIsPause(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (radioPlayer.isPause()) {
                        try {
                            radioPlayer.playRadio(stationJsonObject, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        radioPlayer.setIsPause(false);
                    }
                    break;
            }
        }
    };

    /**
     * LISTEN_CALL_STATE enables onCallStateChanged; cancelPhoneListener passes LISTEN_NONE on the
     * same listener to switch it off.
     */
    private void requestPhoneListener() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void cancelPhoneListener() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * The session is created once, on the first onStartCommand, and kept for the life of the
     * service. Media buttons reach it through the MediaButtonReceiver pending intent. Its callback
     * does not drive the player: play, stop and the "metadata" custom action only redraw the
     * notification and the session's metadata and state. The service calls them through
     * mController.
     */
    private void initMediaSession() {
        if (mSession == null) {
            ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    this,
                    0,
                    mediaButtonIntent,
                    CommonCode.pendingIntentFlagUpdate(PendingIntent.FLAG_UPDATE_CURRENT)
            );
            mSession = new MediaSessionCompat(this, TAG, mediaButtonReceiver, pendingIntent);

            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mController = new MediaControllerCompat(this, mSession);
            mSession.setActive(true);

            mSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.e(TAG, "onPlay");

                    // No extras bundle is passed, so buildNotification reads artist and title from
                    // the session extras stored by onCustomAction. The Pause button sends
                    // SERVICE_STOP.
                    buildNotification(android.R.drawable.ic_media_pause, "Pause", SERVICE_STOP); // Create a new Notification

                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.e(TAG, "onStop");
                    // An empty Bundle array takes the same path as passing no bundle.
                    buildNotification(android.R.drawable.ic_media_play, "Play", SERVICE_PLAY, new Bundle[0]); // Create a new Notification
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    Log.e(TAG, "onCustomAction");
                    // Stores the song on the session, so later onPlay or onStop rebuilds that pass
                    // no bundle still find artist and title through mController.getExtras().
                    mSession.setExtras(extras);
                    buildNotification(android.R.drawable.ic_media_pause, "Pause", SERVICE_STOP, extras); // Create a new Notification
                }
            });
        }
    }

    /**
     * Builds the notification's only button. Tapping it starts this service with intentAction, so
     * SERVICE_STOP from the playing notification goes through onStartCommand to stopRadio.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), NewRadioService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Publishes the song with a fixed duration of 100, track 1 of 1 and genre "RADIO", using the
     * title as the album too, then marks the session as playing. The cover is added only when a
     * bitmap is given.
     */
    private void updateMediaSessionWithMetaData(String title, String artist, Bitmap cover) {
        if (mSession == null) return;
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, title)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 100)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1L)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1L)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "RADIO");
        if (cover != null) {
            metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cover);
        }
        mSession.setMetadata(metaBuilder.build());
        setPlayBackState(PlaybackStateCompat.STATE_PLAYING);
    }

    private void setPlayBackState(int state) {
        // Position 1 at speed 1.0. The advertised actions let system media controls offer play,
        // pause and stop.
        mSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(state, 1, 1.0f)
                        .setActions(
                                PlaybackStateCompat.ACTION_PLAY
                                        | PlaybackStateCompat.ACTION_STOP
                                        | PlaybackStateCompat.ACTION_PAUSE
                                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        )
                        .build()
        );
    }

    /**
     * An empty builder clears all metadata, including any cover, before the state turns to paused.
     */
    private void pauseMediaSessionWithMetaData() {
        if (mSession == null) return;
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        mSession.setMetadata(metaBuilder.build());
        setPlayBackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * title must be exactly "Pause" for the playing state, since that string also selects
     * metadata, priority and ongoing flags. metadataExtras is optional, and only its first bundle
     * is read, for artist, title and cover.
     */
    private void buildNotification(int icon, String title, String intentAction, Bundle... metadataExtras) {
        // MediaStyle shows the notification as a media notification, with the action built below
        // as its button.
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        // Create a new Notification
        Intent playerIntent = new Intent(this, RadioPlayerActivity.class);
        // The content intent reopens RadioPlayerActivity, reusing an instance already on top of
        // the stack rather than stacking a new one.
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The channel id is looked up only on Android O and later; below that it stays empty.
        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = MyNotificationHelper.getInstance().getChannelID(MyNotificationHelper.ChannelType.RadioPodcast, AppController.getInstance());
        }
        builder = new NotificationCompat.Builder(AppController.getInstance(), CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher))
                .setContentIntent(PendingIntent.getActivity(NewRadioService.this, 0,
                        playerIntent, CommonCode.pendingIntentFlagUpdate(PendingIntent.FLAG_CANCEL_CURRENT)))
                .setStyle(style)
                // Set the Notification color
                .setColor(Color.parseColor("#009FEB"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_logo_alpha);
        }
        String artist = "";
        String songTitle = "";

        // An explicit bundle wins. Otherwise the values come from the session extras; before any
        // song those extras can be null, the exception is caught, and both strings stay empty.
        if(metadataExtras != null && metadataExtras.length >= 1){
            artist = metadataExtras[0].getString("artist","");
            songTitle = metadataExtras[0].getString("title","");
        }else {
            try {
                artist = mController.getExtras().getString("artist", "");
                songTitle = mController.getExtras().getString("title", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        builder.setContentTitle(songTitle);
        builder.setContentText(artist);
        // "Pause" means playing: the session gets the song with no cover yet, and the priority is
        // high. Any other title clears the session metadata and uses low priority.
        if (title.equals("Pause")) {
            updateMediaSessionWithMetaData(songTitle, artist, null);
            builder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            pauseMediaSessionWithMetaData();
            builder.setPriority(Notification.PRIORITY_LOW);
        }
        try {
            builder.addAction(generateAction(icon, title, intentAction));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Title, song and artist go into the builder's extras so that the Glide callback, which
        // runs later, reads them from whichever builder is current at that time.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("songTitle", songTitle);
        bundle.putString("artist", artist);
        builder.setExtras(bundle);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Notification n = builder.build();
        // Old notifications are cleared before startForeground below posts the new one under
        // NOTIFICATION_ID.
        notificationManager.cancelAll();

        if (title.equals("Pause")) {
            n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        }
        // With a cover URL, Glide loads it asynchronously. The notification is posted right away
        // without the image and posted again by this callback once the bitmap arrives, and only
        // then does the session get the album art.
        if (metadataExtras != null && metadataExtras.length >= 1) {

            if(!metadataExtras[0].getString("cover","").equals("")) {
                Glide.with(this).load(metadataExtras[0].getString("cover", "")).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        builder.setLargeIcon(resource);
                        Notification n2 = builder.build();
                        String title2 = builder.getExtras().getString("title", "");
                        String artist2 = builder.getExtras().getString("artist", "");
                        String songTitle2 = builder.getExtras().getString("songTitle", "");
                        if (title2.equals("Pause")) {
                            n2.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                            updateMediaSessionWithMetaData(songTitle2, artist2, resource);
                        } else {
                            pauseMediaSessionWithMetaData();
                        }
                        startForeground(NOTIFICATION_ID, n2);
                        MediaMetadataCompat.Builder metaBuilderWithImage = new MediaMetadataCompat.Builder().putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                    }

                });
            }else{
                // Without a cover, the classic content view, if there is one, shows the launcher
                // icon.
                if(n.contentView != null){
                    n.contentView.setImageViewResource(android.R.id.icon, R.mipmap.ic_launcher);
                }
            }

        }

        // startForeground runs for paused notifications as well as playing ones, so the service
        // stays in the foreground after a stop.
        startForeground(NOTIFICATION_ID, n);

    }

    /**
     * Only three cases act. A permanent loss stops the player and the session, redrawing the
     * notification as paused, and nothing resumes it on a later gain. A duckable loss lowers the
     * volume, and a gain raises it again only if it was lowered. Transient losses are logged only,
     * so playback continues through them.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i(TAG, "AUDIOFOCUS_GAIN");
                if (isVolumeDown) {
                    radioPlayer.highVolume();
                }
                isVolumeDown = false;
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Stores whether lowVolume reports that it actually lowered the volume.
                isVolumeDown = radioPlayer.lowVolume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.i(TAG, "AUDIOFOCUS_LOSS");
                radioPlayer.stopRadio();
                mController.getTransportControls().stop();
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                Log.i(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                break;
        }
    }

    //==============================================================================================

    private void playRadio(Intent intent) throws JSONException {

        // Connectivity monitoring starts with each play request. castSession is refreshed here and
        // read later by stopRadio. With a connected Cast session the player is told to play for
        // Cast (true); otherwise it plays locally.
        registerBroadcastReciever();

        if (intent.hasExtra(STATION_JSON)) {
            stationJsonObject = new JSONObject(intent.getStringExtra(STATION_JSON));
            radioPlayer.setStationJsonObject(stationJsonObject);
        }
        castSession = castContext.getSessionManager().getCurrentCastSession();
        if (castSession != null && castSession.isConnected()) {
            radioPlayer.playRadio(true);
            return;
        }
        radioPlayer.playRadio(false);
    }

    /**
     * Always stops local playback. When the session recorded by the last play is connected and its
     * receiver is playing, it also updates the player's flags, the UI and the session as for a
     * stop, then ends the Cast session.
     */
    private void stopRadio() {
        radioPlayer.stopRadio();
        // A stop by the user clears a call's pause mark, so a later call starts nothing.
        radioPlayer.setIsPause(false);
        if ((castSession != null) && castSession.isConnected()) {
            if (castSession.getRemoteMediaClient().isPlaying()) {
                // The phone player was released for casting, so the stop above left it marked as
                // playing, and the session's end would resume it on the phone.
                radioPlayer.setIsPlaying(false);
                radioPlayer.stopTimer();
                onStopPlayed();
                castSession.getRemoteMediaClient().stop();
                castContext.getSessionManager().endCurrentSession(true);
            }
        }
    }

    /**
     * Cast listener entry point: each receiver status change is copied into the local player's
     * flags and the UI.
     */
    @Override
    public void onStatusUpdated() {
        checkMediaStatus();
    }

    /**
     * Maps the receiver's state. IDLE clears playing and buffering, then reports code 4 for an
     * error or code 3 for a finished stream. PAUSED marks the player paused and sends code 3.
     * PLAYING sends code 2 and starts the timer. Other states change nothing. A missing session or
     * status throws and is caught.
     */
    private void checkMediaStatus() {
        try {
            MediaStatus status = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
            switch (status.getPlayerState()) {
                case MediaStatus.PLAYER_STATE_IDLE: {
                    radioPlayer.stopTimer();
                    radioPlayer.setIsBuffering(false);
                    radioPlayer.setIsPlaying(false);
                    // Idle reasons other than error and finished leave the UI as it was.
                    switch (status.getIdleReason()) {
                        case MediaStatus.IDLE_REASON_ERROR: {
                            onPlayerError(R.string.radio_error_message);
                            break;
                        }
                        case MediaStatus.IDLE_REASON_FINISHED: {
                            resetPlayButtonToPlay();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                case MediaStatus.PLAYER_STATE_PAUSED: {
                    radioPlayer.setIsPlaying(false);
                    radioPlayer.setIsPause(true);
                    radioPlayer.stopTimer();
                    resetPlayButtonToPlay();
                    break;
                }
                case MediaStatus.PLAYER_STATE_PLAYING: {
                    resetPlayButtonToPause();
                    radioPlayer.setIsBuffering(false);
                    radioPlayer.setIsPlaying(true);
                    radioPlayer.setIsPause(false);
                    radioPlayer.startTimer();
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves playback to the receiver. It stops the phone player for casting, then either resumes a
     * paused receiver or loads the stored station as a live stream. After a load, the player is
     * marked buffering and code 1 is sent; when the receiver reports PLAYING, checkMediaStatus
     * sends code 2.
     */
    private void playChromeCast() {
        if (castContext == null) {
            castContext = CastContext.getSharedInstance(this);
        }
        // The cached session is reused while connected; otherwise the current one is fetched,
        // which may be null.
        if (castSession == null || !castSession.isConnected()) {
            castSession = castContext.getSessionManager().getCurrentCastSession();
        }

        if (radioPlayer.isPlaying()) {
            radioPlayer.stopRadioForCast();
        }

        // A paused receiver resumes without a reload, so the station it holds is not checked on
        // this path.
        if (isGoogleCasting() && getMediaStatus() == MediaStatus.PLAYER_STATE_PAUSED) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
        } else {
            try {
                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, "Live Stream");
                // Example: a radio_subdomain of "jazz" gives the subtitle "on jazz".
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, String.format("on %s", stationJsonObject.getString("radio_subdomain")));
                String icon = Station.bannerCumIconURL(stationJsonObject);
                // An icon URL ending in "/" is replaced by a fixed image address.
                if (icon.endsWith("/")) {
                    icon = "https://lh6.ggpht.com/yXQQ7TxMqKJlLkZXOlzUzIkBYB6kvJrLf9rqoWpfMh-lDsKXEaY0yKw3e8B3ZsZI7yI=w300";
                }
                mediaMetadata.addImage(new WebImage(Uri.parse(icon)));
                MediaInfo mediaInfo = new MediaInfo.Builder(radioPlayer.getStreamUrl().replace("icy://", "http://"))
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setContentType(stationJsonObject.getString("content_type"))
                        .setMetadata(mediaMetadata)
                        .build();
                remoteMediaClient = castSession.getRemoteMediaClient();
                // Remove before add keeps a single registration across repeated loads.
                remoteMediaClient.removeListener(this);
                remoteMediaClient.addListener(this);
                remoteMediaClient.load(mediaInfo);

                radioPlayer.setIsBuffering(true);
                resetProgressDialog();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Restarts the stream on the phone only while the player still counts as playing, which is the
     * state that casting leaves it in.
     */
    private void stopChromeCast() {
        if (radioPlayer.isPlaying()) {
            try {
                radioPlayer.playRadioFromCast();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a connected session that is not playing while the phone is playing, it hands playback
     * to the receiver.
     */
    private void isPlayCast() {
        if (isGoogleCasting()) {
            if (getMediaStatus() != MediaStatus.PLAYER_STATE_PLAYING) {
                if (radioPlayer.isPlaying()) {
                    radioPlayer.stopRadioForCast();
                    playChromeCast();
                }
            }
        }
    }

    /**
     * Switches the receiver to the stored station by stopping the current remote media and loading
     * anew. A current Cast session is required here whenever castContext is set.
     */
    private void stopAndPlayCast() {
        if (castContext != null) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
        }
        // As after a stop, SERVICE_IS_PLAY must not replay the previous station's song.
        lastMetadata = null;
        playChromeCast();
    }

    /**
     * True only with a Cast context and a current session that is connected.
     */
    public boolean isGoogleCasting() {
        if (castContext != null) {
            if (castContext.getSessionManager().getCurrentCastSession() != null) {
                if (castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks each link that can be null and returns the receiver's player state, for example
     * PLAYER_STATE_PAUSED while it is paused.
     */
    public int getMediaStatus() {
        if (castContext != null) {
            if (castContext.getSessionManager().getCurrentCastSession() != null) {
                if (castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                    if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus() != null) {
                            return castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus().getPlayerState();
                        }
                    }
                }
            }
        }
        // Callers comparing with other player states treat no session as not playing.
        return MediaStatus.PLAYER_STATE_UNKNOWN;
    }
}
