/*
 * One station JSON goes into a NewRadioPlayer through reflection. Only server_type then changes
 * between getStreamUrl assertions, so each URL depends on the type alone.
 */
package com.dorvanix.listen2myradio;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The stream URL NewRadioPlayer builds for each server_type (SDK 35: the http scheme). */
@RunWith(RobolectricTestRunner.class)
public class NewRadioPlayerTest {

    @Test
    public void streamUrlPerServerType() throws Exception {
        NewRadioPlayer player = new NewRadioPlayer(RuntimeEnvironment.getApplication());
        JSONObject station = new JSONObject().put("radio_ip", "127.0.0.1").put("radio_port", "8000").put("radio_shoutcast_id", "2")
                .put("radio_icecast_mount_point", "live").put("record_url", "http://127.0.0.1:8000/archive.mp3");
        // stationJsonObject is private, so reflection sets it directly on the player.
        Field field = NewRadioPlayer.class.getDeclaredField("stationJsonObject");
        field.setAccessible(true);
        field.set(player, station);
        // Each pair is a server_type and its expected URL. Both shoutcast types give /;stream.mp3.
        // shoutcast2 adds the shoutcast id. Both icecast types add the mount point. record returns
        // record_url, and an unrecognised type gives "".
        String[][] cases = {
                {"shoutcast", "http://127.0.0.1:8000/;stream.mp3"}, {"shoutcast1", "http://127.0.0.1:8000/;stream.mp3"},
                {"shoutcast2", "http://127.0.0.1:8000/stream/2/"}, {"icecast", "http://127.0.0.1:8000/live"},
                {"icecast2", "http://127.0.0.1:8000/live"}, {"record", "http://127.0.0.1:8000/archive.mp3"},
                {"listen2myradio_server", "http://127.0.0.1:8000/;stream/1"}, {"external_server", "http://127.0.0.1:8000/;stream/1"},
                {"unknown", ""}};
        for (String[] c : cases) {
            // The injected object is changed in place, so the player sees each new type through
            // the same reference.
            station.put("server_type", c[0]);
            // The type is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], player.getStreamUrl());
        }
    }
}
