/*
 * Exercises the DatabaseHandler instance from getInstance on the test application. The first test
 * checks that favourite inserts, swaps and deletes keep positions gap-free, clearing
 * FavoritesStations before and after. The second writes a row into the old Stations table and
 * expects copyStationTableIntoJsonFile to carry it into the favourites JSON, with a radio_push
 * flag that the row did not have.
 */
package com.dorvanix.listen2myradio.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourite position triggers: moves and deletes keep positions 0..n-1; the old Stations table moves into the favourites JSON. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /** Station ids in position order; fails unless the positions are exactly 0..n-1. */
    private String order(DatabaseHandler db) {
        StringBuilder ids = new StringBuilder();
        Cursor c = db.getWritableDatabase().rawQuery("SELECT favorite_station_id, favorite_station_pos FROM FavoritesStations ORDER BY favorite_station_pos", null);
        while (c.moveToNext()) {
            // ids.length() equals the number of rows read only while each id is one character
            // long. The single-digit ids 0 to 4 keep that true, so each position must be 0, 1, 2
            // and so on in turn.
            assertEquals(ids.length(), c.getInt(1));
            ids.append(c.getString(0));
        }
        c.close();
        return ids.toString();
    }

    @Test
    public void moveUpMoveDownAndDeleteKeepPositionsContiguous() throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDB();
        db.getWritableDatabase().delete("FavoritesStations", null, null);
        for (int i = 0; i < 5; i++)
            db.insertFavoriteStation(new JSONObject().put("radio_id", "" + i).put("radio_subdomain", "s" + i), db.getFavoriteTableSize());
        assertEquals("01234", order(db));
        // Moving id 0 from position 0 to 3 shifts ids 1, 2 and 3 up one place, giving 12304.
        db.swapFavoriteStation("0", 0, 3);
        assertEquals("12304", order(db));
        // Moving id 4 from position 4 to 1 shifts ids 2, 3 and 0 down one place, giving 14230.
        db.swapFavoriteStation("4", 4, 1);
        assertEquals("14230", order(db));
        // Deleting id 2 at position 2 closes the gap: ids 3 and 0 move up, giving 1430.
        db.deleteFavoriteStation("2", 2);
        assertEquals("1430", order(db));
        // Deleting the last entry, id 0 at position 3, leaves 143 with nothing to shift.
        db.deleteFavoriteStation("0", 3);
        assertEquals("143", order(db));
        db.getWritableDatabase().delete("FavoritesStations", null, null);
    }

    @Test
    public void stationsTableIsCopiedIntoTheFavouritesJson() throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDB();
        SQLiteDatabase sql = db.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("station_id", "101");
        row.put("station_json", new JSONObject().put("radio_id", "101").toString());
        // The stored JSON holds only radio_id. The radio_push asserted below must therefore be
        // added by the copy.
        sql.insert("Stations", null, row);
        assertTrue(db.copyStationTableIntoJsonFile(sql));
        JSONArray favourites = db.getAllStationFromJson(sql);
        assertEquals(1, favourites.length());
        assertEquals("101", favourites.getJSONObject(0).getString("radio_id"));
        assertTrue(favourites.getJSONObject(0).getBoolean("radio_push"));
    }
}
