// Stand-in for ExoMedia 3's completion listener (library not served here); called when MediaPlayer
// reports the end of the media.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
