/*
 * Checks the played-songs parsers against pages the stub server serves. Each played.html page is
 * fetched through getJsonParsing and the text is handed to getTenLastSongFromShoutCastWith along
 * with its ShoutCast version. A hand-built page with a header row and one "No Songs Played" row
 * must give an empty list under both versions. StubServer has to be started first so the fetched
 * URLs answer.
 */
package com.dorvanix.listen2myradio.classData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubnet.StubServer;

/** The played-songs parsers LastSongsAsyncTask uses, on the stub stations' played.html. */
@RunWith(RobolectricTestRunner.class)
public class JSONParsingTest {

    @Test
    public void readsSongTitlesOfVersion1And2PagesAndNoneOfAnEmptyTable() {
        StubServer.ensureStarted();
        JSONParsing parsing = new JSONParsing();
        String station = "http://127.0.0.1:" + StubServer.PORT;

        // Only the size is exact. The titles are checked as a subset of a wider candidate list, so
        // neither their order nor which candidates appear is pinned. For example, the v1 page
        // gives 5 of the 6 listed strings.
        List<String> v1 = parsing.getTenLastSongFromShoutCastWith(parsing.getJsonParsing(station + "/played.html"), JSONParsing.ShoutCastType.v1);
        assertEquals(5, v1.size());
        assertTrue(v1.toString(), Arrays.asList("Amber Lane - Morning Road", "Copper Kites - Paper Sky", "Nora Vale - Slow River (Radio Edit)",
                "The Static Hum - Night Bus", "Pip Orchard - Green Light", "Station Jingle").containsAll(v1));

        // The sid=2 query selects the second stream's page, and it is read with the v2 layout.
        List<String> v2 = parsing.getTenLastSongFromShoutCastWith(parsing.getJsonParsing(station + "/played.html?sid=2"), JSONParsing.ShoutCastType.v2);
        assertEquals(3, v2.size());
        assertTrue(v2.toString(), Arrays.asList("Nora Vale - Blue Hour", "Amber Lane - Glass Harbour", "Copper Kites - Late Tram",
                "Pip Orchard - Smoke Rings").containsAll(v2));

        // Has the header row (Played @, Song Title), then a single-cell row; neither parser may
        // count either row as a song.
        String empty = "<table><tr><td>SHOUTcast Server</td></tr></table><table><tr><td><b>Played @</b></td><td><b>Song Title</b></td></tr>"
                + "<tr><td>No Songs Played</td></tr></table>";
        assertTrue(parsing.getTenLastSongFromShoutCastWith(empty, JSONParsing.ShoutCastType.v2).isEmpty());
        assertTrue(parsing.getTenLastSongFromShoutCastWith(empty, JSONParsing.ShoutCastType.v1).isEmpty());
    }
}
