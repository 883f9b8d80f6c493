/*
 * Checks that the chosen language reaches the screens' text. Picking German in SettingActivity
 * must store "de" under language1 and redraw the title in German. French written to the
 * AUTHENTICATION preferences beforehand must give French text on the screen that SplashActivity
 * opens next. That screen is built from the exact intent the splash started.
 */
package com.dorvanix.listen2myradio.screens;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubnet.StubServer;

/** The language picked in the settings, and the one stored, show in the screens. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void choosingGermanShowsSettingsInGerman() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No favourite stations: the language rows are 3 (English) to 15, German is row 4.
        shadowOf((ListView) settings.findViewById(R.id.settingsListView)).performItemClick(4);
        TextView title = settings.getSupportActionBar().getCustomView().findViewById(R.id.actionBarMarquerreTextView);
        assertEquals("Einstellungen", title.getText().toString());
        // The choice is stored as the code "de" under language1 in the AUTHENTICATION preferences.
        assertEquals("de", app.getSharedPreferences(SplashActivity.AUTHENTICATION, Context.MODE_PRIVATE).getString("language1", null));
    }

    @Test
    public void storedFrenchShowsMainScreenInFrench() throws Exception {
        StubServer.ensureStarted();
        // commit writes the values at once, so the splash reads them when it starts.
        app.getSharedPreferences(SplashActivity.AUTHENTICATION, Context.MODE_PRIVATE).edit()
                .putString("language1", "fr").putInt("language", 3).putBoolean(SplashActivity.TUTORIAL, true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Allows up to 600 rounds of 50 ms, about 30 s, for the splash to start its next screen
        // while the stub server answers.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("no screen opened", next);
        SearchStationActivity main = Robolectric.buildActivity(SearchStationActivity.class, next).setup().get();
        assertEquals("Rechercher", ((Button) main.findViewById(R.id.btnSearch)).getText().toString());
        assertEquals("Nom de la station", ((EditText) main.findViewById(R.id.stationNameEditText)).getHint().toString());
    }
}
