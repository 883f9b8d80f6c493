/*
 * Plays an internet radio station described by a JSON object through an ExoMedia audio player, and
 * reports each state change to one optional listener. A play request builds the stream URL from
 * the station's server type, checks for Wi-Fi or mobile connectivity, and then prepares the player
 * asynchronously. onPrepared starts the audio, sets the playing flag and starts a timer that polls
 * the station's server for the current song title, while completion, error and stop clear those
 * flags. The live stream can also be copied to a file on an AsyncTask pool thread, so the station
 * object and playing flag are read by the main, timer and recording threads. Recording state is a
 * static flag shared by all instances.
 */
package com.dorvanix.listen2myradio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.Artist;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.dorvanix.listen2myradio.utilities.FileManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player registers itself as all four ExoMedia listeners, so the callbacks below are the only
 * way playback moves from buffering to playing or back to idle.
 */
public class NewRadioPlayer implements OnBufferUpdateListener, OnCompletionListener, OnPreparedListener, OnErrorListener {

    private static final String TAG = "RadioPlayer";
    /**
     * Cleared by every playRadio(boolean) call and never set anywhere in this class.
     */
    public boolean isStopViaNetwork = false;
    private RadioPlayerInterface radioPlayerInterface;
    /**
     * Flipped by pauseRadio; playback flags are not changed by pausing.
     */
    private boolean isPause;
    /**
     * playRadio does nothing unless both isPlaying and isBuffering are false. isBuffering is set
     * when a play starts and cleared on prepare, error, an empty URL or no connection.
     */
    private boolean isPlaying;
    private boolean isBuffering;
    /**
     * Network type found by the last playRadio call, or -1 when there was no active network.
     */
    private int currentConnectionType;
    /**
     * Null after a stop, completion or cast stop; initMediaPlayer builds a new one before the next
     * prepare.
     */
    private EMAudioPlayer exoMediaPlayer;
    /**
     * Null means no station is selected, and playRadio then returns at once.
     */
    private JSONObject stationJsonObject;
    private Timer timer;
    private MyTimerTask timerTask;
    /**
     * Static, so every instance shares one recording state. True means no recording is running;
     * isRecording() returns its negation, and cancelRecording() sets it. Volatile, so the
     * recording loop sees a stop set on the main thread.
     */
    private static volatile boolean cancelRecordingFlag = true;
    /**
     * Read by onPostExecute to decide whether the finished file goes into the database;
     * onPreExecute resets it to false.
     */
    private boolean willSaveRecording;
    /**
     * Chosen by record() on the background thread; stopRecordingWithoutSave nulls it so
     * onPostExecute skips the metadata read and database insert.
     */
    private String pathForRecording;
    /**
     * Last "artist - song" text built by the timer task; it is stored with a saved recording.
     */
    private String currentSongName;
    private Context context;

    NewRadioPlayer(Context context) {
        this.context = context;
        initMediaPlayer();
    }

    /**
     * Builds a player only when none exists, so calling this before every prepare reuses a live
     * player and replaces a released one.
     */
    private void initMediaPlayer() {
        if (exoMediaPlayer == null) {
            exoMediaPlayer = new EMAudioPlayer(context);
            exoMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            exoMediaPlayer.setOnBufferUpdateListener(this);
            exoMediaPlayer.setOnCompletionListener(this);
            exoMediaPlayer.setOnPreparedListener(this);
            exoMediaPlayer.setOnErrorListener(this);
        }
    }

    public boolean isStation() {
        return stationJsonObject != null;
    }

    void playRadio(JSONObject stationJsonObject, boolean isCast) throws JSONException {
        this.stationJsonObject = stationJsonObject;
        playRadio(isCast);
    }

    String getStreamUrl() throws JSONException {
        String httpString;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            httpString = "icy";
        } else {
            httpString = "http";
        }

        String typeServer = stationJsonObject.getString("server_type");
        String streamUrl;
        if (typeServer.equals("shoutcast") || typeServer.equals("shoutcast1")) {
            streamUrl = String.format("%s://%s:%s/;stream.mp3", httpString, stationJsonObject.getString("radio_ip"), stationJsonObject.getString("radio_port"));
        } else if (typeServer.equals("shoutcast2")) {
            streamUrl = String.format("%s://%s:%s/stream/%s/", httpString, stationJsonObject.getString("radio_ip"), stationJsonObject.getString("radio_port"), stationJsonObject.getString("radio_shoutcast_id"));
        } else if (typeServer.contains("icecast")) {
            streamUrl = String.format("%s://%s:%s/%s", httpString, stationJsonObject.getString("radio_ip"), stationJsonObject.getString("radio_port"), stationJsonObject.getString("radio_icecast_mount_point"));
        } else if (typeServer.equals("record"))   {

            streamUrl = stationJsonObject.getString("record_url");
        } else if (typeServer.equals("listen2myradio_server")) {
            streamUrl = String.format("%s://%s:%s/;stream/1", httpString, stationJsonObject.getString("radio_ip"), stationJsonObject.getString("radio_port"));
        } else if (typeServer.equals("external_server")) {
            streamUrl = String.format("%s://%s:%s/;stream/1", httpString, stationJsonObject.getString("radio_ip"), stationJsonObject.getString("radio_port"));
        } else {
            streamUrl = "";
        }

        return streamUrl;
    }

    /**
     * The listener gets onPrepeard before the connection check, so it can be followed directly by
     * onPlayerError.
     */
    void playRadio(boolean isCast) throws JSONException {
        Log.e("", isCast +"");
        isStopViaNetwork = false;
        if (stationJsonObject == null)
            return;
        if (!isPlaying && !isBuffering) {
            isBuffering = true;
            if (radioPlayerInterface != null) {
                radioPlayerInterface.onPrepeard();
            }

            // Only Wi-Fi and mobile count. Any other network type, or -1, goes to the
            // internet_connection error.
            currentConnectionType = checkInternetConnection();
            if (currentConnectionType == ConnectivityManager.TYPE_WIFI || currentConnectionType == ConnectivityManager.TYPE_MOBILE) {
                String streamUrl = getStreamUrl();
                Log.e("URL", "URL now = " + streamUrl);
                if (streamUrl.isEmpty()) {
                    if (radioPlayerInterface != null) {
                        radioPlayerInterface.onPlayerError(R.string.stationInvalid);
                    }
                    isBuffering = false;
                    Log.d(TAG, "not playing radio");
                    return;
                }
                // With a connected cast session the device plays the station instead of the phone.
                if (isCast) {
                    if (radioPlayerInterface != null) {
                        radioPlayerInterface.onStartCast();
                    }
                    return;
                }
                initMediaPlayer();
                // prepareAsync returns at once; onPrepared or onError finishes the start.
                exoMediaPlayer.setDataSource(context, Uri.parse(streamUrl));
                exoMediaPlayer.prepareAsync();
            } else {
                if (radioPlayerInterface != null) {
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                }
                isBuffering = false;
                Log.d(TAG, "not playing radio");
            }
        }
    }

    /**
     * Returns the active network's type, or -1 when there is none or any exception is thrown.
     */
    private int checkInternetConnection() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Recording is cancelled first, whatever the playback state. The player is released only when
     * playing, not buffering, and the player reports it is playing; otherwise nothing else
     * changes.
     */
    void stopRadio() {
        cancelRecording();
        if (isPlaying && !isBuffering) {
            if (exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
                exoMediaPlayer.stopPlayback();
                exoMediaPlayer.release();
                exoMediaPlayer = null;
                if (radioPlayerInterface != null) {
                    radioPlayerInterface.onStopPlayed();
                }
                stopTimer();
                isPlaying = false;
                isBuffering = false;
            }
        }
    }

    /**
     * Releases only the local player. The flags, timer and listener stay as they are, so isPlaying
     * stays true and title polling continues.
     */
    void stopRadioForCast() {
        if (isPlaying && !isBuffering) {
            if (exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
                exoMediaPlayer.stopPlayback();
                exoMediaPlayer.release();
                exoMediaPlayer = null;
            }
        }
    }

    /**
     * Skips the play guard and the connectivity check. onPrepared then sets the flags, and
     * startTimer does nothing if the timer is still running from before the cast.
     */
    void playRadioFromCast() throws JSONException {
        String streamUrl = getStreamUrl();

        initMediaPlayer();
        exoMediaPlayer.setDataSource(context, Uri.parse(streamUrl));
        exoMediaPlayer.prepareAsync();
    }

    /**
     * isPause is flipped rather than set to true, and isPlaying stays true, so the timer keeps
     * polling while paused.
     */
    public void pauseRadio() {

        exoMediaPlayer.pause();
        setIsPause(!isPause());

    }

    /**
     * The first poll runs after 1 s and then every 60 s. The null check keeps only one timer
     * running.
     */
    void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new MyTimerTask();
            timer.schedule(timerTask, 1000, 60 * 1000);
        }
    }

    /**
     * Both are nulled because a cancelled Timer cannot schedule again; startTimer then builds a
     * fresh timer and task.
     */
    void stopTimer() {
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    /**
     * Returns false when setVolume throws, which includes the case where the player has been
     * released and is null.
     */
    boolean lowVolume() {
        try {
            exoMediaPlayer.setVolume(0.1f, 0.1f);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Restores the volume to 0.8, not to full.
     */
    boolean highVolume() {
        try {
            exoMediaPlayer.setVolume(0.8f, 0.8f);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void setRadioPlayerInterface(RadioPlayerInterface radioPlayerInterface) {
        this.radioPlayerInterface = radioPlayerInterface;
    }

    boolean isPlaying() {
        return isPlaying;
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    boolean isPause() {
        return isPause;
    }


    int getCurrentConnectionType() {
        return currentConnectionType;
    }

    void setCurrentConnectionType(int currentConnectionType) {
        this.currentConnectionType = currentConnectionType;
    }

    void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    void setIsBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }

    void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    void setStationJsonObject(JSONObject stationJsonObject) {
        this.stationJsonObject = stationJsonObject;
    }


    /**
     * Only logs; buffer progress does not change any state.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        Log.d(TAG, String.format("buffer percent: %d", percent));
    }

    /**
     * Releases and nulls the player so the next play builds a new one. A running recording is not
     * cancelled here.
     */
    @Override
    public void onCompletion() {
        exoMediaPlayer.release();
        exoMediaPlayer = null;
        isPlaying = false;
        isBuffering = false;
        stopTimer();
        if (radioPlayerInterface != null) {
            radioPlayerInterface.onStopPlayed();
        }
    }

    /**
     * The flags and timer are set before the listener is told, so onStartPlayed already sees
     * isPlaying as true.
     */
    @Override
    public void onPrepared() {
        exoMediaPlayer.start();
        isBuffering = false;
        isPlaying = true;
        startTimer();
        if (radioPlayerInterface != null) {
            radioPlayerInterface.onStartPlayed();
        }
    }

    /**
     * Runs on the Timer's thread, so onMetaDataAvaliable fires there, not on the main thread. The
     * first run after a start always reports; later runs report only when the title text differs
     * from prevPLay. stopTimer discards the task, so each new play reports its first title again.
     */
    private class MyTimerTask extends TimerTask {

        private String nowPLay;
        private String prevPLay;
        private boolean isSongPrevIn;
        /**
         * One Artist per task, used for the artist lookups.
         */
        Artist artist = new Artist();

        /**
         * Uses the same station fields as getStreamUrl but always "http" and the server's status
         * paths. external_server is read like icecast, through the mount point plus ".xspf".
         * listen2myradio_server has no branch, so it gets "Unknown", as it does on a
         * JSONException.
         */
        String getSongTitle() {
            try {
                if (stationJsonObject.getString("server_type").equals("shoutcast") ||
                        stationJsonObject.getString("server_type").equals("shoutcast1")) {
                    return Artist.getCurrentSongShoutcast1("http://" + stationJsonObject.getString("radio_ip") + ":"
                            + stationJsonObject.getString("radio_port") + "/7.html");
                } else if (stationJsonObject.getString("server_type").equals("shoutcast2")) {
                    return Artist.getCurrentSongShoutcast2("http://" + stationJsonObject.getString("radio_ip") + ":"
                            + stationJsonObject.getString("radio_port") + "/currentsong?sid="
                            + stationJsonObject.getString("radio_shoutcast_id"));
                } else if (stationJsonObject.getString("server_type").contains("icecast")) {
                    return Artist.getCurrentSongIcecast("http://" + stationJsonObject.getString("radio_ip") + ":"
                            + stationJsonObject.getString("radio_port") + "/" +
                            stationJsonObject.getString("radio_icecast_mount_point") + ".xspf");
                } else if (stationJsonObject.getString("server_type").contains("external_server")) {
                    return Artist.getCurrentSongIcecast("http://" + stationJsonObject.getString("radio_ip") + ":"
                            + stationJsonObject.getString("radio_port") + "/" +
                            stationJsonObject.getString("radio_icecast_mount_point") + ".xspf");
                } else if (stationJsonObject.getString("server_type").equals("record")) {
                    return "Record - Audio";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "Unknown";
        }

        /**
         * Does nothing while isPlaying is false, so polls after an error or completion are
         * skipped. Every exception is caught because an exception escaping a TimerTask would end
         * the Timer's thread.
         */
        @Override
        public void run() {

            String[] artistAndSongSeparated;
            JSONObject metadata;
            String artistName;
            String songName;
            String artistJson;
            try {
                if (isPlaying) {
                    String currentTitle = getSongTitle();
                    artistAndSongSeparated = Artist.splitFullSongTitle(currentTitle);
                    if (!isSongPrevIn) {
                        nowPLay = currentTitle;
                        prevPLay = currentTitle;
                        isSongPrevIn = true;

                        // When the artist part is empty, the two parts swap. For example, parts ""
                        // and "Song" give artistName "Song" and songName "".
                        if (!artistAndSongSeparated[0].isEmpty()) {
                            artistName = artistAndSongSeparated[0];
                        } else {
                            artistName = artistAndSongSeparated[1];
                        }
                        if (!artistAndSongSeparated[0].isEmpty()) {
                            songName = artistAndSongSeparated[1];
                        } else {
                            songName = artistAndSongSeparated[0];
                        }
                        // Record titles skip the artist lookup and use a fixed JSON object
                        // instead.
                        if (currentTitle.equals("Record - Audio")) {
                            artistJson = "{\"\":\"\"}";
                        } else {
                            artistJson = artist.getArtistJson(artistName);
                        }

                        metadata = new JSONObject();
                        // An empty lookup result becomes an empty object, because new
                        // JSONObject("") throws.
                        metadata.put("artist_json", new JSONObject(artistJson.isEmpty() ? "{}" : artistJson));
                        metadata.put("artist_name", artistName);
                        metadata.put("song_name", songName);
                        currentSongName = artistName + " - " + songName;
                        if (radioPlayerInterface != null) {
                            radioPlayerInterface.onMetaDataAvaliable(metadata);
                        }
                    } else {
                        nowPLay = currentTitle;

                        // A song change is detected by comparing the whole title string with the
                        // last one seen.
                        if (!currentTitle.equals(prevPLay)) {
                            Log.e(TAG, "song changed");
                            prevPLay = currentTitle;
                            if (!artistAndSongSeparated[0].isEmpty()) {
                                artistName = artistAndSongSeparated[0];
                            } else {
                                artistName = artistAndSongSeparated[1];
                            }
                            if (!artistAndSongSeparated[0].isEmpty()) {
                                songName = artistAndSongSeparated[1];
                            } else {
                                songName = artistAndSongSeparated[0];
                            }

                            if (currentTitle.equals("Record - Audio")) {
                                artistJson = "{\"\":\"\"}";
                            } else {
                                artistJson = artist.getArtistJson(artistName);
                            }

                            metadata = new JSONObject();
                            metadata.put("artist_json", new JSONObject(artistJson.isEmpty() ? "{}" : artistJson));
                            metadata.put("artist_name", artistName);
                            metadata.put("song_name", songName);
                            currentSongName = artistName + " - " + songName;

                            if (radioPlayerInterface != null) {
                                radioPlayerInterface.onMetaDataAvaliable(metadata);
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * THREAD_POOL_EXECUTOR runs the blocking stream copy alongside other AsyncTasks rather than
     * behind them on the default serial executor.
     */
    void startRecording() {
        LongOperation longOperation = new LongOperation();
        longOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The save choice is set before the flag, so it is in place when the loop ends. The loop sees
     * the flag only after its current read returns.
     */
    void stopRecordingWithSave() {
        willSaveRecording = true;
        cancelRecordingFlag = true;
    }

    /**
     * Nulling the path makes onPostExecute skip the duration read and database insert.
     */
    void stopRecordingWithoutSave() {
        pathForRecording = null;
        willSaveRecording = false;
        cancelRecordingFlag = true;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread. doInBackground blocks on the pool
     * thread until the flag is set, the stream ends or an error occurs.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            record();
            return "Executed";
        }

        /**
         * The duration is formatted as minutes:seconds, with minutes wrapping at 60. For example,
         * 125000 ms gives 125000/60000=2 minutes and 125%60=5 seconds, so "02:05". 3660000 ms
         * gives 61%60, so "01:00". If the read fails, time stays "". The stopped toast and
         * callback run whether or not anything was saved.
         */
        @Override
        protected void onPostExecute(String result) {

            if (pathForRecording != null) {
                if (willSaveRecording) {
                    String time = "";
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(pathForRecording);
                        String mTime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        Log.v("time", mTime);
                        long millSecond = Long.parseLong(mTime);
                        time = String.format("%02d:%02d", (int) (millSecond / 60000L % 60L),
                                (int) (millSecond / 1000L) % 60);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String stationName = "";
                    DatabaseHandler dbHandler = DatabaseHandler.getInstance(AppController.getInstance());
                    // The row is inserted only if the database opens; the station name is "" when
                    // radio_subdomain is absent.
                    if (dbHandler.openDB()) {
                        try {
                            if (stationJsonObject.has("radio_subdomain")) {
                                stationName = stationJsonObject.getString("radio_subdomain");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!dbHandler.insertRadioRecordings(stationName, currentSongName, pathForRecording, time)) {
                            Log.d(Artist.class.getSimpleName(), "database update failed");
                            Toast.makeText(context, "database update failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }
            Toast.makeText(context, "Recording stopped!", Toast.LENGTH_SHORT).show();
            if (radioPlayerInterface != null) {
                radioPlayerInterface.onRecordingStopped();
            }
        }

        @Override
        protected void onPreExecute() {
            // Cleared on the main thread before the task runs, so a stop issued after the start
            // is never overwritten.
            cancelRecordingFlag = false;
            willSaveRecording = false;
            if (radioPlayerInterface != null) {
                radioPlayerInterface.onRecordingStarted();
            }
            Toast.makeText(context, "Recording started!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * The output file name comes from FileManager, and a 4096-byte buffer is used for each read.
     */
    private void record() {
        pathForRecording = FileManager.getInstance().getFileName();
        Log.d(TAG, "Writing stream to : " + pathForRecording);
        byte[] buffer = new byte[4096];
        record(pathForRecording, buffer);
    }

    private void record(String outputPath, byte[] buffer) {
        // Opens its own connection to the stream, separate from the player, so recording reads the
        // audio a second time. The file is opened in append mode, so output goes onto the end of
        // any existing file at that path. Both are closed when the loop ends, however it ends.
        try (InputStream inputStream = new URL(getStreamUrl()).openConnection().getInputStream();
             FileOutputStream fileOutputStream = new FileOutputStream(outputPath, true)) {
            // The flag is checked before each read. A read result of -1 at end of stream, or of 0,
            // ends the copy.
            while (!cancelRecordingFlag) {
                int i = inputStream.read(buffer);
                if (i <= 0) break;
                fileOutputStream.write(buffer, 0, i);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * willSaveRecording is left as it is. Since onPreExecute resets it, a recording ended by
     * stopRadio is saved only if stopRecordingWithSave ran earlier.
     */
    private static void cancelRecording() {
        Log.d(TAG, "Cancel recording stream");
        cancelRecordingFlag = true;
    }

    public static boolean isRecording() {
        return !cancelRecordingFlag;
    }

    /**
     * Clears the flags and tells the listener, but neither releases the player nor stops the
     * timer. The timer's runs then do nothing because isPlaying is false, and initMediaPlayer
     * reuses the same player object.
     */
    @Override
    public boolean onError() {
        isPlaying = false;
        isBuffering = false;
        if (radioPlayerInterface != null) {
            radioPlayerInterface.onPlayerError(R.string.connection_problem);
        }
        Log.i(TAG, "onError");
        return true;
    }

    /**
     * Every call site checks for a null listener. onMetaDataAvaliable is called on the timer
     * thread, and the recording callbacks on the main thread.
     */
    public interface RadioPlayerInterface {
        void onPrepeard();

        void onStartPlayed();

        void onStopPlayed();

        void onMetaDataAvaliable(JSONObject metadata);

        void onPlayerError(int id);

        void onStartCast();

        void onRecordingStarted();

        void onRecordingStopped();

    }
}
