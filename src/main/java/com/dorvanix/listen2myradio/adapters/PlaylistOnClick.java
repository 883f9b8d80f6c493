/*
 * Callbacks fired by the recordings adapter when a row's icons are tapped, by position.
 */
package com.dorvanix.listen2myradio.adapters;

import android.view.View;

public interface PlaylistOnClick {
    void onShareClick(int position);
    void onMainPlayPauseClick(int position);
    void onMoreOptionClick(int position, View view);
}
