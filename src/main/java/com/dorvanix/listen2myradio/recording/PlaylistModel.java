package com.dorvanix.listen2myradio.recording;

import com.dorvanix.listen2myradio.classData.RecordingModel;

import java.util.ArrayList;

/**
 * The recordings the player works through. arrayTracks starts empty, never null; isPlaying is true
 * while one of its tracks plays; playlistImage is the optional cover sent to a cast device.
 */
public class PlaylistModel {

    public ArrayList<RecordingModel> arrayTracks = new ArrayList<>();
    public boolean isPlaying;
    public String playlistImage;
}
