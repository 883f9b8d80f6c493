// Stand-in for ExoMedia 3's prepared listener (library not served here); called when MediaPlayer has
// prepared the source.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
