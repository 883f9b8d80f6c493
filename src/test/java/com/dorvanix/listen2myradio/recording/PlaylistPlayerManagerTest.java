/*
 * Exercises the process-wide PlaylistPlayerManager with fake tracks built from MatrixCursor rows
 * whose file paths do not exist. initNewPlaylistTracks loads a list, and playPauseTrackAtIndex
 * starts or toggles a track. The other entry points covered are onSongCompleted, the call-state
 * listener and serviceCastPlayStart. The tests read the isPlaying flags of the manager's playlist
 * and, through reflection, its private TrackPlayer and TelephonyManager. @After calls
 * stopAllAndReset because the singleton carries its state from one test to the next.
 */
package com.dorvanix.listen2myradio.recording;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.telephony.TelephonyManager;

import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.RecordingModel;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Next track on completion, a phone call's pause, a new list while a track plays, and the hand-over
 * of the playing track to a cast device.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPlayerManagerTest {
    private final PlaylistPlayerManager manager = PlaylistPlayerManager.getInstance();

    /**
     * Each track comes from a one-row cursor with the five columns RecordingModel reads.
     * moveToFirst is needed so the constructor sees row 0. Track i gets the id "i", the name
     * "Track i" and the path /none/i.mp3.
     */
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
        // Stays -1 when no track is flagged. The assert inside the loop fails if a second flagged
        // track shows up.
        int found = -1;
        ArrayList<RecordingModel> tracks = manager.getmCurrentPlayingPlaylist().arrayTracks;
        for (int i = 0; i < tracks.size(); i++)
            if (tracks.get(i).isPlaying) {
                assertEquals(-1, found);
                found = i;
            }
        return found;
    }

    private TrackPlayer startPlaying(int tracks, int position) {
        manager.initNewPlaylistTracks(tracks(tracks));
        manager.playPauseTrackAtIndex(position);
        // Lets 600 ms of posted main-thread work run, so the start has taken effect before the
        // player is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        TrackPlayer player = ReflectionHelpers.getField(manager, "mTrackPlayer");
        assertTrue(player.isPlaying());
        return player;
    }

    private void call(int state) {
        // Uses the manager's own TelephonyManager, so the listener it registered sees the changed
        // state. The idle then delivers the callback.
        TelephonyManager telephony = ReflectionHelpers.getField(manager, "telephonyManager");
        shadowOf(telephony).setCallState(state);
        shadowOf(getMainLooper()).idle();
    }

    /** As RecordingsActivity does: pause and resume look up the cast session through it. */
    @Before
    public void register() {
        manager.synClass(null);
    }

    @After
    public void reset() {
        manager.stopAllAndReset();
    }

    @Test
    public void nextWrapsAtTheEndAndShuffleNeverRepeatsWithTwoTracks() throws Exception {
        manager.initNewPlaylistTracks(tracks(3));
        manager.playPauseTrackAtIndex(1);
        // Starting from index 1 of 3, the first completion moves to 2 and the next wraps round to
        // 0.
        manager.onSongCompleted();
        assertEquals(2, playing());
        manager.onSongCompleted();
        assertEquals(0, playing());

        manager.stopAllAndReset();
        manager.initNewPlaylistTracks(tracks(2));
        Field shuffle = PlaylistPlayerManager.class.getDeclaredField("isShuffle");
        shuffle.setAccessible(true);
        // isShuffle is private, so it is switched on by reflection.
        shuffle.set(manager, true);
        manager.playPauseTrackAtIndex(0);
        // With two tracks, a shuffle that never repeats has to alternate. Starting at 0, the index
        // after i completions is i % 2.
        for (int i = 1; i <= 20; i++) {
            manager.onSongCompleted();
            assertEquals(i % 2, playing());
        }
    }

    @Test
    public void aCallPausesTheTrackUntilItEndsAndLeavesTheUsersPauseAlone() {
        TrackPlayer player = startPlaying(2, 0);
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());

        // This is the same index as the playing track, so it toggles to a user pause. A call that
        // starts and ends afterwards must not resume playback.
        manager.playPauseTrackAtIndex(0);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aNewListKeepsThePositionOnThePlayingTrack() {
        manager.initNewPlaylistTracks(tracks(3));
        manager.playPauseTrackAtIndex(1);
        ArrayList<RecordingModel> longer = tracks(4);
        longer.add(0, longer.remove(3)); // a new recording listed first: ids 3, 0, 1, 2
        // Track id 1 now sits at position 2, and the playing flag has to follow it there.
        manager.initNewPlaylistTracks(longer);
        assertEquals(2, playing());
        manager.playPauseTrackAtIndex(2); // the same track again: pause, not a new start
        assertEquals(-1, playing());
    }

    @Test
    public void castHandOverLoadsThePlayingTrackOnTheDevice() {
        startPlaying(2, 1);
        // Connects a simulated cast device through the shared CastContext so a session exists for
        // the hand-over.
        CastSession session = CastContext.getSharedInstance(AppController.getInstance()).getSessionManager().connectSimulatedDevice();
        manager.serviceCastPlayStart();
        // The loaded media is captured before the session ends, and ending the session keeps it
        // from leaking into later tests.
        MediaInfo loaded = session.getRemoteMediaClient().getMediaInfo();
        CastContext.getSharedInstance(AppController.getInstance()).getSessionManager().endCurrentSession(true);
        assertEquals("/none/1.mp3", loaded.getContentId());
        assertEquals("Track 1", loaded.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(session.getRemoteMediaClient().isPlaying());
    }
}
