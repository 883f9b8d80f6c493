// Stand-in for ExoMedia 3's EMAudioPlayer (library not served here). It hands the work on to
// android.media.MediaPlayer and passes its callbacks on to the ExoMedia-style listeners.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

/**
 * Each call goes straight to one android.media.MediaPlayer, and its callbacks are passed to
 * whichever ExoMedia-style listener is set when they fire; with no listener set, the event is
 * dropped. ExoMedia plays through ExoPlayer where the device supports it, but here format support,
 * buffering and the calls allowed in each state follow MediaPlayer's rules. The Context given to
 * the constructor is ignored. A source that fails in setDataSource is not thrown: prepareAsync
 * reports it later, posted to the main looper.
 */
public class EMAudioPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int audioStreamType = -1;
    private boolean sourceSet;

    private OnBufferUpdateListener bufferUpdateListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompletionListener seekCompletionListener;

    public EMAudioPlayer(Context context) {
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferUpdateListener != null) {
                    bufferUpdateListener.onBufferingUpdate(percent);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekCompletionListener != null) {
                    seekCompletionListener.onSeekComplete();
                }
            }
        });
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        bufferUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        seekCompletionListener = listener;
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
        mediaPlayer.setAudioStreamType(streamType);
    }

    /**
     * Can be called in any state: the MediaPlayer is reset first. A source that can't be opened is
     * reported to the error listener by prepareAsync.
     */
    @SuppressWarnings("deprecation")
    public void setDataSource(Context context, Uri uri) {
        mediaPlayer.reset();
        if (audioStreamType != -1) {
            mediaPlayer.setAudioStreamType(audioStreamType);
        }
        try {
            mediaPlayer.setDataSource(context, uri);
            sourceSet = true;
        } catch (Exception e) {
            e.printStackTrace();
            sourceSet = false;
        }
    }

    public void prepareAsync() {
        if (sourceSet) {
            mediaPlayer.prepareAsync();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError();
                }
            }
        });
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Stops in any state; a player that was never started has nothing to stop.
     */
    public void stopPlayback() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int milliseconds) {
        mediaPlayer.seekTo(milliseconds);
    }
}
