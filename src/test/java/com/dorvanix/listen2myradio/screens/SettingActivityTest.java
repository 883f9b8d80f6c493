/*
 * Fills the database with two favourite stations and a push preference, opens the settings screen
 * and works its list rows. It clears the cache and flips the shortcut switch, the master push
 * switch and one station's push switch, then picks a language. Rows are built fresh from the
 * adapter for every check, so each read shows what the screen has stored. pushes() sums up each
 * favourite's stored push flag and whether its topic is subscribed.
 */
package com.dorvanix.listen2myradio.screens;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.SharedManager;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/** The settings screen with two favourite stations (rows: 3 master push, 5-6 stations, 8.. languages). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = DatabaseHandler.getInstance(app);
    private ListView list;

    /**
     * A null convertView builds a new row from the current data, so a row read after a change
     * shows the saved state.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Row 1 holds the shortcut switch; every other switch row uses settingSwitch.
     */
    private void toggle(int position) {
        ((Switch) row(position).findViewById(position == 1 ? R.id.switchShortCut : R.id.settingSwitch)).performClick();
    }

    private String pushes() {
        db.openDB();
        ArrayList<ContentValues> stations = db.getFavoriteStation();
        Set<String> topics = FirebaseMessaging.getInstance().subscribedTopics();
        String state = "";
        for (ContentValues station : stations) {
            String id = station.getAsString("radio_id");
            // For example "101=true/true" when station 101 has push enabled and
            // "/topics/android_101" is subscribed.
            state += id + "=" + station.getAsBoolean("favorite_station_push") + "/" + topics.contains("/topics/android_" + id) + " ";
        }
        return state.trim();
    }

    @Test
    public void clearsCacheStoresSwitchesAndLanguage() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("AUTHENTICATION", Context.MODE_PRIVATE);
        // Push starts enabled, so the first press of the master switch turns it off.
        prefs.edit().putString("PUSH_NOTIFICATION_ENABLE", "true").commit();
        db.openDB();
        db.insertFavoriteStation(new JSONObject("{\"radio_id\":\"101\",\"radio_subdomain\":\"rockwave\"}"), 0);
        db.insertFavoriteStation(new JSONObject("{\"radio_id\":\"102\",\"radio_subdomain\":\"jazzhouse\"}"), 1);
        db.closeDB();
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        list = screen.findViewById(R.id.settingsListView);

        // One file goes in the cache directory and one next to the databases. Clearing must delete
        // the first and keep the second.
        File cached = new File(app.getCacheDir(), "image.tmp"), kept = app.getDatabasePath("kept.db");
        kept.getParentFile().mkdirs();
        assertTrue(cached.createNewFile() && kept.createNewFile());
        // The cache arrow only asks first, so the file must still exist until the dialog is
        // confirmed.
        row(1).findViewById(R.id.chachArrowImageView).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() == null);
        assertTrue(cached.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(cached.exists());
        assertTrue(kept.exists());

        toggle(1);
        assertFalse(SharedManager.getInstance().getShortcutEnableValue());

        toggle(3);
        assertEquals("false", prefs.getString("PUSH_NOTIFICATION_ENABLE", null));
        // Turning the master switch off clears every station's flag and topic, and turning it back
        // on restores both stations.
        assertEquals("101=false/false 102=false/false", pushes());
        toggle(3);
        assertEquals("101=true/true 102=true/true", pushes());
        // Row 6 is the second station, 102, so only its push goes off.
        toggle(6);
        assertEquals("101=true/true 102=false/false", pushes());

        // Language rows start at 8, so row 11 is language index 3. It is stored with the code "fr"
        // and applied to the screen's locale.
        list.performItemClick(row(11), 11, 11);
        assertEquals(3, prefs.getInt("language", 0));
        assertEquals("fr", prefs.getString("language1", null));
        assertEquals("fr", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The check mark moves to the chosen row and leaves row 8.
        assertEquals(View.VISIBLE, row(11).findViewById(R.id.languageImageView).getVisibility());
        assertEquals(View.INVISIBLE, row(8).findViewById(R.id.languageImageView).getVisibility());
    }
}
