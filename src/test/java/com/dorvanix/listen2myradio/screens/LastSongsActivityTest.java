/*
 * Checks the recent-songs list for stations fetched from the stub's panel, both in
 * LastSongsActivity on its own and in the list the tablet player shows. Each list test fetches a
 * station's JSON from the stub and starts a screen with it. It then waits for the list adapter and
 * renders every row into an "artist|title|image URL" string, which is compared with ROCK_WAVE or
 * JAZZ_HOUSE. The before-step starts the stub and freezes its song order through a system
 * property, and the after-step removes it, so the expected lists only hold while a test runs.
 * Another test checks the alert an Icecast station gets and that dismissing it finishes the
 * screen.
 */
package com.dorvanix.listen2myradio.screens;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.adapters.LastSongsAdapter;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.LastSongEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubnet.StubServer;

/** Recent songs of the stub's SHOUTcast v1 and v2 stations, on phones and tablets. */
@RunWith(RobolectricTestRunner.class)
public class LastSongsActivityTest {
    /**
     * URL prefixes that the expected rows end with. A row's third part is the full image URL,
     * prefix plus file name, or empty when its entry has no JSON.
     */
    private static final String ITUNES = "https://itunes.apple.com/images/", LASTFM = "https://ws.audioscrobbler.com/images/";
    // The stub's played songs, newest first, while its playlists stand still (stub.songMs of a day).
    private static final List<String> ROCK_WAVE = Arrays.asList("|Station Jingle|",
            "Pip Orchard|Green Light|" + LASTFM + "pip-orchard-large.png", "The Static Hum|Night Bus|",
            "Nora Vale|Slow River|" + ITUNES + "nora-vale-blue-hour-100.png", "Copper Kites|Paper Sky|" + LASTFM + "copper-kites-large.png");
    /**
     * Station 102's expected rows, where every entry has an image. In ROCK_WAVE the first and
     * third rows end in an empty part instead.
     */
    private static final List<String> JAZZ_HOUSE = Arrays.asList("Pip Orchard|Smoke Rings|" + LASTFM + "pip-orchard-large.png",
            "Copper Kites|Late Tram|" + LASTFM + "copper-kites-large.png", "Amber Lane|Glass Harbour|" + ITUNES + "amber-lane-morning-road-100.png");

    /**
     * The property is set before any screen opens, so the songs a screen fetches match the fixed
     * lists above.
     */
    @Before
    public void standStill() {
        StubServer.ensureStarted();
        System.setProperty("stub.songMs", "86400000");
    }

    /**
     * Removing the property returns the stub to changing songs for later tests in the same JVM.
     */
    @After
    public void moveOn() {
        System.clearProperty("stub.songMs");
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole response
     * as one token to parse. Its radio_id, radio_ip, radio_port, radio_shoutcast_id and
     * server_type fields feed open().
     */
    private JSONObject station(String id, String user) throws Exception {
        URL url = new URL("https://stations-panel.example/search-qr?radio_id=" + id + "&user_id=" + user);
        try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** LastSongsActivity with the extras the player gives it. */
    private LastSongsActivity open(JSONObject station) {
        // The station id goes on the shared AppController rather than in the intent, so it has to
        // be set before the activity is built and created.
        AppController.getInstance().radio_id = station.optString("radio_id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LastSongsActivity.class)
                .putExtra("ip", station.optString("radio_ip")).putExtra("port", station.optString("radio_port"))
                .putExtra("streamid", station.optString("radio_shoutcast_id")).putExtra("stream_type", station.optString("server_type"));
        // setup() takes the activity through create, start and resume, so anything it starts while
        // being created is already under way when rows() begins waiting.
        return Robolectric.buildActivity(LastSongsActivity.class, intent).setup().get();
    }

    /** Rows as "artist|title|artist image URL", once the list is filled. */
    private List<String> rows(Activity screen, int listId) throws Exception {
        ListView list = screen.findViewById(listId);
        // The adapter is only there once the songs arrive, so this waits up to 300 rounds of 50
        // ms, about 15 seconds. Each round idles the main looper so that results posted to it are
        // applied.
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        LastSongsAdapter adapter = (LastSongsAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a fresh row, so the texts read
            // below are the ones it binds for position i.
            android.view.View row = adapter.getView(i, null, list);
            String json = ((LastSongEntry) adapter.getItem(i)).getJson();
            // Trimmed texts are joined with "|". An entry with null or empty JSON gets an empty
            // image part, which gives rows such as "|Station Jingle|" where the artist is empty
            // too.
            rows.add(((TextView) row.findViewById(R.id.lastArtistTextView)).getText().toString().trim() + "|"
                    + ((TextView) row.findViewById(R.id.lastSongTextView)).getText().toString().trim() + "|"
                    + (json == null || json.isEmpty() ? "" : adapter.getArtistImageUrl(json)));
        }
        return rows;
    }

    @Test
    public void shoutcastV1AndV2ListThePlayedSongs() throws Exception {
        // Station 101 under user 1 is the SHOUTcast v1 station and 102 under user 7 the v2 one;
        // each gets its own activity.
        assertEquals(ROCK_WAVE, rows(open(station("101", "1")), R.id.lastSongsListView));
        assertEquals(JAZZ_HOUSE, rows(open(station("102", "7")), R.id.lastSongsListView));
    }

    @Test
    public void icecastShowsTheMessageAndClosesTheScreen() throws Exception {
        // Station 103 is the Icecast one, for which the screen shows an alert instead of a list.
        LastSongsActivity screen = open(station("103", "1"));
        // Waits up to 100 rounds of 50 ms for the alert, idling the main looper so a posted dialog
        // can appear.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.last_song_shoutcast), shadowOf(alert).getMessage().toString());
        // Pressing the neutral button and then idling the looper runs its handler, after which the
        // screen must be finishing.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPlayerShowsTheSameListInTheFragment() throws Exception {
        // The tablet player takes the whole station JSON as one string extra, unlike the separate
        // extras LastSongsActivity gets. With the sw600dp qualifier, the songs button shows the
        // list inside the player under a different list id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadioPlayerActivity.class).putExtra("Station", station("101", "1").toString());
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class, intent).setup().get();
        player.findViewById(R.id.playerSongsButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ROCK_WAVE, rows(player, R.id.lastSongsPullToRefreshListView));
    }
}
