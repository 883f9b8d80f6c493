// Stand-in for ExoMedia 3's error listener (library not served here); called when MediaPlayer reports
// an error or the source can't be opened. Returning true marks the error as handled.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError();
}
