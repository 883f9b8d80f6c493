/*
 * Checks Artist's now-playing helpers: splitFullSongTitle, the three title readers against stub
 * pages and a local file, and getArtistJson with its Artist-table cache in DatabaseHandler. The
 * cache test empties the table before it starts, so rows left from earlier runs decide nothing,
 * and empties it again at the end.
 */
package com.dorvanix.listen2myradio.classData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubnet.StubServer;

/** Now-playing rules: title split, the title readers per server type, and the artist lookup with its cache. */
@RunWith(RobolectricTestRunner.class)
public class ArtistTest {

    @Test
    public void splitsOnTheFirstSpacedDash() {
        // Only a spaced " - " splits, and only at its first occurrence; later dashes stay in the
        // song part, as "A - B - C" shows.
        assertArrayEquals(new String[]{"Nora Vale", "Slow River (Radio Edit)"}, Artist.splitFullSongTitle("Nora Vale - Slow River (Radio Edit)"));
        assertArrayEquals(new String[]{"A", "B - C"}, Artist.splitFullSongTitle("A - B - C"));
        // Without a spaced dash, the whole text is the song and the artist is empty; "AC-DC" has
        // only a bare dash.
        assertArrayEquals(new String[]{"", "Station Jingle"}, Artist.splitFullSongTitle("Station Jingle"));
        assertArrayEquals(new String[]{"", "AC-DC"}, Artist.splitFullSongTitle("AC-DC"));
        // A dash with nothing after it is not a split; the song is just "A".
        assertArrayEquals(new String[]{"", "A"}, Artist.splitFullSongTitle("A - "));
        // null gives two empty strings rather than an exception.
        assertArrayEquals(new String[]{"", ""}, Artist.splitFullSongTitle(null));
    }

    @Test
    public void readsTheCurrentTitleOfEachServerType() {
        StubServer.ensureStarted();
        String station = "http://127.0.0.1:" + StubServer.PORT;
        // The stub may answer with any of these titles, so each reader is checked for membership
        // in the set, not for one value.
        assertTrue(Arrays.asList("Amber Lane - Morning Road", "Copper Kites - Paper Sky", "Nora Vale - Slow River (Radio Edit)",
                "The Static Hum - Night Bus", "Pip Orchard - Green Light", "Station Jingle").contains(Artist.getCurrentSongShoutcast1(station + "/7.html")));
        assertTrue(Arrays.asList("Nora Vale - Blue Hour", "Amber Lane - Glass Harbour", "Copper Kites - Late Tram", "Pip Orchard - Smoke Rings")
                .contains(Artist.getCurrentSongShoutcast2(station + "/currentsong?sid=2")));
        assertTrue(Arrays.asList("Pip Orchard - Green Light", "The Static Hum - Neon Rain", "Amber Lane - Morning Road")
                .contains(Artist.getCurrentSongIcecast(station + "/live.xspf")));
        // A page that fails to load gives "Unknown" from each reader.
        assertEquals("Unknown", Artist.getCurrentSongShoutcast1(station + "/gone.html"));
        assertEquals("Unknown", Artist.getCurrentSongShoutcast2(station + "/currentsong?sid=9"));
        assertEquals("Unknown", Artist.getCurrentSongIcecast(station + "/gone.xspf"));
    }

    @Test
    public void icecastTitleWhoseClosingTagIsOnTheNextLine() throws Exception {
        File xspf = File.createTempFile("live", ".xspf");
        Files.write(xspf.toPath(), "<playlist>\n  <title>Jingle\n  </title>\n</playlist>\n".getBytes(StandardCharsets.UTF_8));
        // The file holds "Jingle", a newline and spaces before the closing tag, and the reader
        // returns "Jingle" alone; a file URI works as the address.
        assertEquals("Jingle", Artist.getCurrentSongIcecast(xspf.toURI().toString()));
    }

    @Test
    public void artistFromITunesThenLastFmThenTheCacheAndTheOldestMakesRoom() throws Exception {
        StubServer.ensureStarted();
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDB();
        // An empty cache makes the first lookups go to the stub services.
        db.getWritableDatabase().delete("Artist", null, null);
        Artist artist = new Artist();
        // The resultCount shape is the first service's answer; Copper Kites comes back in the
        // nested artist.name shape of the fallback, per the test name.
        assertEquals(2, new JSONObject(artist.getArtistJson("Amber Lane")).getInt("resultCount"));
        assertEquals("Copper Kites", new JSONObject(artist.getArtistJson("Copper Kites")).getJSONObject("artist").getString("name"));
        // No match anywhere gives an empty string, while the name "unknown" gives the fixed object
        // {"":""}.
        assertEquals("", artist.getArtistJson("Nobody Known"));
        assertEquals("{\"\":\"\"}", artist.getArtistJson("unknown"));

        db.openDB();
        // Names are stored with + for spaces, so the lookup for "Cached Artist" returns this saved
        // JSON.
        db.saveArtist("Cached+Artist", "{\"cached\":1}");
        assertEquals("{\"cached\":1}", artist.getArtistJson("Cached Artist"));

        db.openDB();
        SQLiteDatabase sql = db.getWritableDatabase();
        SQLiteStatement insert = sql.compileStatement("INSERT INTO Artist (artist_name, artist_json, artist_date) VALUES (?, '', ?)");
        sql.beginTransaction();
        // Fills the table to exactly 10000 rows in one transaction; for example, with 3 rows
        // already present, ids 3 to 9999 are added. The first new row is dated a year before the
        // rest, so it is the oldest.
        for (int n = db.getArtistCount(), i = n; i < 10000; i++) {
            insert.bindString(1, i == n ? "oldest" : "filler" + i);
            insert.bindString(2, i == n ? "2000-01-01 00:00:00" : "2001-01-01 00:00:00");
            insert.executeInsert();
        }
        sql.setTransactionSuccessful();
        sql.endTransaction();
        // Saving Nora Vale into a full table removes the oldest row, so the count stays 10000 and
        // "oldest" is gone.
        assertEquals(1, new JSONObject(artist.getArtistJson("Nora Vale")).getInt("resultCount"));
        db.openDB();
        assertEquals(10000, db.getArtistCount());
        assertTrue(db.isArtistExist("Nora+Vale"));
        assertFalse(db.isArtistExist("oldest"));
        db.getWritableDatabase().delete("Artist", null, null);
    }
}
