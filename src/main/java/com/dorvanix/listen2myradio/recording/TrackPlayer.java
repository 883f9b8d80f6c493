/*
 * Plays one recorded track at a time through an ExoMedia EMAudioPlayer and reports state changes
 * to the PlaylistPlayerManager singleton. initMediaPlayer creates the player lazily, with this
 * object as all five listeners; closeAll and stopPocast release it and set it to null, so the next
 * play call builds a fresh one. playTracks sets the data source and prepares asynchronously, then
 * onPrepared starts playback, seeking to a saved position if one is set. The isPlaying,
 * isBuffering and isPause flags are kept by these calls, not read from the player.
 */
package com.dorvanix.listen2myradio.recording;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.classData.RecordingModel;

/**
 * This class handles music player.
 */
class TrackPlayer implements OnBufferUpdateListener,
        OnCompletionListener, OnPreparedListener, OnErrorListener, OnSeekCompletionListener {
    public static final String TAG = "TrackPlayer";
    private EMAudioPlayer exoMediaPlayer;
    /**
     * Position in milliseconds to seek to once prepared. Only playPodcastAfterCast sets it, and
     * each onPrepared resets it to 0, so 0 means start from the beginning.
     */
    private long castPosition = 0;
    private Context context;
    RecordingModel currentTrack;
    private boolean isPlaying;
    private boolean isBuffering;
    private boolean isPause;
    private int currentConnectionType;

    TrackPlayer(Context context) {
        this.context = context;
        initMediaPlayer();
    }

    /**
     * Releases the player and sets it to null while leaving the state flags as they are; the next
     * play call creates a new player.
     */
    void closeAll() {
        if (exoMediaPlayer != null) {
            exoMediaPlayer.release();
        }
        exoMediaPlayer = null;
    }

    private void initMediaPlayer() {
        // Repeated calls reuse the existing player; after a release the field is null, so a new
        // one is built.
        if (exoMediaPlayer == null) {
            exoMediaPlayer = new EMAudioPlayer(context);
            exoMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            exoMediaPlayer.setOnBufferUpdateListener(TrackPlayer.this);
            exoMediaPlayer.setOnCompletionListener(TrackPlayer.this);
            exoMediaPlayer.setOnPreparedListener(TrackPlayer.this);
            exoMediaPlayer.setOnErrorListener(TrackPlayer.this);
            exoMediaPlayer.setOnSeekCompletionListener(TrackPlayer.this);
        }
    }

    private int checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return activeNetwork.getType();
        } else {
            // Returns -1 when there is no active network, otherwise the active network's
            // ConnectivityManager type constant.
            return -1;
        }
    }

    void playTracks(RecordingModel track) {
        currentTrack = track;
        // The buffering flag is set and the manager told before preparing; playback itself starts
        // in onPrepared.
        isBuffering = true;
        PlaylistPlayerManager.getInstance().onPlayerBuffering();
        currentConnectionType = checkInternetConnection();
        initMediaPlayer();
        exoMediaPlayer.setDataSource(context, Uri.parse(currentTrack.songPath));
        exoMediaPlayer.prepareAsync();
        Log.d(TAG, "play high quality radio");
    }

    void resumeTrack() {
        // Acts only when neither the flag nor the player reports playing, and only if the player
        // exists.
        if (!isPlaying) {
            if (exoMediaPlayer != null && !(exoMediaPlayer.isPlaying())) {
                exoMediaPlayer.start();
                isPlaying = true;
                isPause = false;
            }
        }
    }

    void pauseTrack() {
        if (isPlaying) {
            if (exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
                exoMediaPlayer.pause();
                isPlaying = false;
                isPause = true;
            }
        }
    }

    void dummySeek() {
        // Seeks to 15 seconds before the end; for example, a 60000 ms track seeks to 45000.
        exoMediaPlayer.seekTo(exoMediaPlayer.getDuration() - 15 * 1000);
    }

    /**
     * isPause is set to true and then back to false, so afterwards the flags read as stopped
     * rather than paused, and the player is gone until the next play call.
     */
    void stopPocast() {
        if (exoMediaPlayer != null) {
            isPlaying = false;
            isPause = true;
            exoMediaPlayer.stopPlayback();
            exoMediaPlayer.release();
            exoMediaPlayer = null;
            isPause = false;
        }
    }

    int getPoscastPosition() {
        if (exoMediaPlayer != null) {
            return exoMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Reloads the current track and resumes it at caspos, but only if it is marked playing;
     * onPrepared performs the seek. It needs currentTrack from an earlier playTracks.
     */
    void playPodcastAfterCast(long caspos) {
        if (isPlaying) {
            this.castPosition = caspos;
            isBuffering = true;
            PlaylistPlayerManager.getInstance().onPlayerBuffering();
            currentConnectionType = checkInternetConnection();
            initMediaPlayer();
            exoMediaPlayer.setDataSource(context, Uri.parse(currentTrack.songPath));
            exoMediaPlayer.prepareAsync();
            Log.d(TAG, "play high quality song");
        }
    }

    void stopPlayback() {
        pauseTrack();
    }

    void startPlayback() {
        resumeTrack();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public boolean isPause() {
        return isPause;
    }

    void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Flags follow buffer updates only below Jelly Bean (API 16); on newer versions they are
        // set by the other callbacks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (exoMediaPlayer.isPlaying()) {
                isPlaying = true;
                isBuffering = false;
            } else {
                isBuffering = true;
                isPlaying = false;
            }
        }
    }

    @Override
    public void onCompletion() {
        isPlaying = false;
        isBuffering = false;
        isPause = false;
        PlaylistPlayerManager.getInstance().onSongCompleted();
    }

    @Override
    public void onPrepared() {
        // A position of 0 skips the seek; the stored position is cleared afterwards, so a later
        // plain playTracks starts from the beginning.
        if (castPosition > 0) {
            exoMediaPlayer.seekTo((int) castPosition);
        }
        exoMediaPlayer.start();
        isBuffering = false;
        isPlaying = true;
        isPause = false;
        PlaylistPlayerManager.getInstance().onStartPlayingSong();
        castPosition = 0;
    }

    @Override
    public boolean onError() {
        isPlaying = false;
        isBuffering = false;
        PlaylistPlayerManager.getInstance().onPlayingSongError(CommonCode.getString(R.string.server_down));
        Log.i(TAG, "onError");
        // Returning true tells the player the error has been handled.
        return true;
    }

    @Override
    public void onSeekComplete() {

    }
}
