package com.dorvanix.listen2myradio.recording;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import com.dorvanix.listen2myradio.classData.RecordingModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Next track on completion: the sequence wraps at the end; shuffle never repeats the current track. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPlayerManagerTest {
    private final PlaylistPlayerManager manager = PlaylistPlayerManager.getInstance();

    private ArrayList<RecordingModel> tracks(int n) {
        ArrayList<RecordingModel> tracks = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            MatrixCursor c = new MatrixCursor(new String[]{"name", "id", "duration", "filePath", "timestamp"});
            c.addRow(new Object[]{"Track " + i, "" + i, "00:01", "/none/" + i + ".mp3", "0"});
            c.moveToFirst();
            tracks.add(new RecordingModel(c));
        }
        return tracks;
    }

    /** Index of the one track flagged as playing. */
    private int playing() {
        int found = -1;
        ArrayList<RecordingModel> tracks = manager.getmCurrentPlayingPlaylist().arrayTracks;
        for (int i = 0; i < tracks.size(); i++)
            if (tracks.get(i).isPlaying) {
                assertEquals(-1, found);
                found = i;
            }
        return found;
    }

    @After
    public void reset() {
        manager.stopAllAndReset();
    }

    @Test
    public void nextWrapsAtTheEndAndShuffleNeverRepeatsWithTwoTracks() throws Exception {
        manager.initNewPlaylistTracks(tracks(3));
        manager.playPauseTrackAtIndex(1);
        manager.onSongCompleted();
        assertEquals(2, playing());
        manager.onSongCompleted();
        assertEquals(0, playing());

        manager.stopAllAndReset();
        manager.initNewPlaylistTracks(tracks(2));
        Field shuffle = PlaylistPlayerManager.class.getDeclaredField("isShuffle");
        shuffle.setAccessible(true);
        shuffle.set(manager, true);
        manager.playPauseTrackAtIndex(0);
        for (int i = 1; i <= 20; i++) {
            manager.onSongCompleted();
            assertEquals(i % 2, playing());
        }
    }
}
