// Stand-in for ExoMedia 3's seek listener (library not served here); called when MediaPlayer has
// finished a seek.
package com.devbrackets.android.exomedia.listener;

public interface OnSeekCompletionListener {
    void onSeekComplete();
}
