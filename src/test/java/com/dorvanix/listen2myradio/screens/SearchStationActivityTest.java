/*
 * Runs SearchStationActivity against the stub panels. It covers a name search with one hit, two
 * hits or none, a blank query, and a radio_id extra given at start and again through a new intent.
 * It also covers a minimum app version that forces an update. The screen's requests finish off the
 * main thread, so waitFor() keeps idling the main looper, and player() waits for the activity the
 * screen starts and reads the station passed to it. The controller from open() is kept in a field
 * so player() and the new-intent test reach the same screen.
 */
package com.dorvanix.listen2myradio.screens;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.SharedManager;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubnet.StubServer;

/** The main screen against the stub panels. */
@RunWith(RobolectricTestRunner.class)
public class SearchStationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SearchStationActivity> controller;

    /**
     * Starts the stub before building, since the screen may query the panels as soon as it opens.
     */
    private SearchStationActivity open(Intent intent) {
        StubServer.ensureStarted();
        controller = Robolectric.buildActivity(SearchStationActivity.class, intent).setup();
        return controller.get();
    }

    private SearchStationActivity search(String name) {
        SearchStationActivity screen = open(new Intent(app, SearchStationActivity.class));
        ((EditText) screen.findViewById(R.id.stationNameEditText)).setText(name);
        screen.findViewById(R.id.btnSearch).performClick();
        return screen;
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each round.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The station the screen opened the player with. */
    private JSONObject player() throws Exception {
        // Peeking leaves the intent queued until it exists, and only then is it taken. The station
        // arrives as a JSON string in the "Station" extra.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RadioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return new JSONObject(intent.getStringExtra("Station"));
    }

    private void waitForAlert(int message) throws Exception {
        // Matches on the message as well, since an alert from an earlier step may still be the
        // latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void oneHitOpensThePlayer() throws Exception {
        search("rockwave");
        JSONObject station = player();
        assertEquals("101", station.getString("radio_id"));
        assertEquals("Rock Wave", station.getString("radio_title"));
    }

    @Test
    public void twoHitsShowTheChoiceAndTheTappedOneOpens() throws Exception {
        search("twincity");
        // The choice dialog is recognised by its lv2 view, so any other dialog shown first does
        // not count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv2) != null);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("http://twin-city-north.station-portal.example", ((TextView) choice.findViewById(R.id.tvStationOne)).getText().toString());
        assertEquals("http://twin-city-south.station-portal.example", ((TextView) choice.findViewById(R.id.tvStationTwo)).getText().toString());
        // Tapping lv2, the second entry, must open station 105.
        choice.findViewById(R.id.lv2).performClick();
        assertEquals("105", player().getString("radio_id"));
    }

    @Test
    public void unknownNameAndEmptyFieldShowTheirAlerts() throws Exception {
        SearchStationActivity screen = search("nosuchstation");
        waitForAlert(R.string.searchNotExist);
        ((EditText) screen.findViewById(R.id.stationNameEditText)).setText(" ");
        // A single space typed before the second search must count as an empty field.
        screen.findViewById(R.id.btnSearch).performClick();
        waitForAlert(R.string.invalidSearch);
    }

    @Test
    public void radioIdExtraOpensThePlayerAndStoresTheVisit() throws Exception {
        open(new Intent(app, SearchStationActivity.class).putExtra("radio_id", "101"));
        assertEquals("Rock Wave", player().getString("radio_title"));
        // A push reaching the screen again, with a "<user>_<radio>" id.
        controller.newIntent(new Intent(app, SearchStationActivity.class).putExtra("radio_id", "7_102"));
        assertEquals("Jazz House", player().getString("radio_title"));
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        db.openDB();
        // Both ids are stored as visited: the plain one, and the radio part of the combined form.
        assertTrue(db.isStationVisited("101") && db.isStationVisited("102"));
        db.closeDB();
    }

    @Test
    public void forcedUpdateShowsThePopUpLeadingToTheStore() throws Exception {
        // Set before the screen opens, since the update dialog is expected as soon as setup()
        // returns.
        SharedManager.getInstance().setMinimumVersion("1.5");
        open(new Intent(app, SearchStationActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdateApp).performClick();
        // The update button must open the store page for this app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }
}
