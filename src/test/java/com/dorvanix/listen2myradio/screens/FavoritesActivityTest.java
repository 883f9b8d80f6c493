/*
 * Tests the favourites grid of FavoritesActivity and its recently visited tab. The database
 * singleton is cleared first, favourites are written straight into it, and then the screen is
 * reopened. The rest goes through the grid's ItemTouchHelper callback, its delete and tap views,
 * and a raw query on the stored positions. The station names come from the country_name view of
 * each grid row. open polls until either an adapter or a message is shown.
 */
package com.dorvanix.listen2myradio.screens;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubnet.StubServer;

/** The favourites grid and the recently visited tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FavoritesActivity screen;
    private RecyclerView grid;

    private void open() throws Exception {
        // The screen is opened for station 105, marked as coming from the radio screen.
        Intent intent = new Intent(app, FavoritesActivity.class).putExtra("radio_id", "105").putExtra("fromRadio", true);
        screen = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        grid = screen.findViewById(R.id.rvFavStation);
        // Waits at most 100 rounds of 50 ms, stopping as soon as an adapter is set or a message
        // text appears.
        for (int i = 0; i < 100 && grid.getAdapter() == null && text(R.id.messageTextView).isEmpty(); i++) idle();
    }

    private void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private List<String> rows() throws Exception {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            names.add(((TextView) holder(i).itemView.findViewById(R.id.country_name)).getText().toString());
        return names;
    }

    private RecyclerView.ViewHolder holder(int position) {
        return grid.findViewHolderForAdapterPosition(position);
    }

    /** Stored ids in position order, and whether the positions run 0..n-1. */
    private String stored() {
        List<String> ids = new ArrayList<>();
        boolean contiguous = true;
        try (Cursor c = DatabaseHandler.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT favorite_station_id, favorite_station_pos FROM FavoritesStations ORDER BY favorite_station_pos", null)) {
            while (c.moveToNext()) {
                // The run stays true only if each stored position equals the number of rows read
                // before it, that is 0, 1, 2, and so on.
                contiguous &= c.getInt(1) == ids.size();
                ids.add(c.getString(0));
            }
        }
        return ids + (contiguous ? "" : " not contiguous");
    }

    private static JSONObject station(String id, String user, String subdomain) throws Exception {
        return new JSONObject().put("radio_id", id).put("user_id", user).put("radio_subdomain", subdomain);
    }

    @Test
    public void gridReorderDeleteTapAndRecentlyVisited() throws Exception {
        // dInstance is the handler's static instance. Clearing it makes getInstance build a new
        // one.
        Field instance = DatabaseHandler.class.getDeclaredField("dInstance");
        instance.setAccessible(true);
        instance.set(null, null); // a fresh database for this test's application
        StubServer.ensureStarted();
        open();
        // With an empty database, each tab shows its own empty message.
        assertEquals(app.getString(R.string.noStations), text(R.id.messageTextView));
        screen.findViewById(R.id.btnRecently).performClick();
        assertEquals(app.getString(R.string.no_recently_visited), text(R.id.messageTextView));

        DatabaseHandler db = DatabaseHandler.getInstance(app);
        db.openDB();
        // The stations are inserted out of order with positions 2, 0 and 1; the grid has to list
        // them by position.
        db.insertFavoriteStation(station("103", "1", "citybeat"), 2);
        db.insertFavoriteStation(station("101", "1", "rockwave"), 0);
        db.insertFavoriteStation(station("102", "7", "jazzhouse"), 1);
        db.closeDB();
        // Subscribes to station 102's topic so the delete below can be shown to drop it.
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/android_102");
        open();
        assertEquals(List.of("rockwave", "jazzhouse", "citybeat"), rows());

        // A long-press drag of the first tile over its neighbour onto the one below it: two steps.
        screen._ithCallback.onMove(grid, holder(0), holder(1));
        screen._ithCallback.onMove(grid, holder(1), holder(2));
        // clearView ends the drag, and the new order has to be stored as positions 0 to 2.
        screen._ithCallback.clearView(grid, holder(2));
        assertEquals(List.of("jazzhouse", "citybeat", "rockwave"), rows());
        assertEquals("[102, 103, 101]", stored());

        holder(0).itemView.findViewById(R.id.imvDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("citybeat", "rockwave"), rows());
        assertEquals("[103, 101]", stored());
        // Deleting a favourite also unsubscribes from that station's topic.
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics().contains("/topics/android_102"));

        holder(0).itemView.performClick();
        Intent player = null;
        // Polls at most 200 times, idling after each try, because the tap starts the player only
        // after asynchronous work.
        for (int i = 0; i < 200 && player == null; i++, idle()) player = shadowOf(screen).getNextStartedActivity();
        assertEquals(RadioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("City Beat", new JSONObject(player.getStringExtra("Station")).getString("radio_title"));

        open(); // back on the screen later: the tapped station is now a recent one
        screen.findViewById(R.id.btnRecently).performClick();
        assertEquals(List.of("citybeat"), rows());
    }
}
