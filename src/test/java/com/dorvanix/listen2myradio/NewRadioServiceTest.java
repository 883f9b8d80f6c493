/*
 * NewRadioService plays a station fetched from the stub server. The test then changes the shadow
 * TelephonyManager's call state and checks the private radioPlayer after each main-looper idle.
 * The first call goes ringing, answered, ended, and checks pause then resume. The second is cut
 * short by a SERVICE_STOP command, after which the call's end has to leave the player stopped.
 */
package com.dorvanix.listen2myradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Scanner;

import stubnet.StubServer;

/** A phone call stops the playing station until it ends, answered or not; not after the user stopped it. */
@RunWith(RobolectricTestRunner.class)
public class NewRadioServiceTest {

    @Test
    public void aCallStopsThePlayingStationUntilItEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Has to run before the URL is opened, since the station JSON is read from it.
        StubServer.ensureStarted();
        URL url = new URL("https://stations-panel.example/search-qr?radio_id=101&user_id=1");
        String station;
        try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response as one token.
            station = scanner.useDelimiter("\\A").next();
        }
        // The intent RadioPlayerActivity sends when its play button is tapped.
        Intent play = new Intent(app, NewRadioService.class).setAction(NewRadioService.SERVICE_PLAY)
                .putExtra(NewRadioService.STATION_JSON, station);
        // The last argument is the start id; the stop command later uses 2.
        ServiceController<NewRadioService> controller = Robolectric.buildService(NewRadioService.class, play).create().startCommand(0, 1);
        NewRadioService service = controller.get();
        // Runs pending main-looper tasks so that state reached asynchronously is in place before
        // the check.
        shadowOf(getMainLooper()).idle();
        // The same private player instance serves every later check.
        NewRadioPlayer player = ReflectionHelpers.getField(service, "radioPlayer");
        assertTrue(player.isPlaying());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());
        // Ringing pauses rather than stops, and that pause is what lets the call's end resume the
        // station.
        assertTrue(player.isPause());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(getMainLooper()).idle();
        // While the call is answered, the station must be neither playing nor buffering.
        assertFalse(player.isPlaying() || player.isBuffering());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertFalse(player.isPause());

        // The user's own stop during a call clears its pause mark, so the call's end starts nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(getMainLooper()).idle();
        // withIntent hands SERVICE_STOP to the same service instance.
        controller.withIntent(new Intent(app, NewRadioService.class).setAction(NewRadioService.SERVICE_STOP)).startCommand(0, 2);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying() || player.isBuffering());
        controller.destroy(); // stops the station and its title polling, which would outlive the test
    }
}
