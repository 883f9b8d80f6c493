// Stand-in for ExoMedia 3's buffer listener (library not served here); EMAudioPlayer/EMVideoView pass
// MediaPlayer's buffering updates on to it.
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
