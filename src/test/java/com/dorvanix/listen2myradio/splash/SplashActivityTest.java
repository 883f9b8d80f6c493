/*
 * Drives SplashActivity through launcher, push and deep-link starts, checking which screen each
 * opens and what the first run stores. launch() is the shared path: it builds and sets up a
 * splash, then waits until that splash records a started activity. The "de" qualifier fixes the
 * locale, which is why "de" is expected as the stored language. The subscription test calls
 * AppController.onCreate() directly with BillingClient's static list filled.
 */
package com.dorvanix.listen2myradio.splash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.screens.SearchStationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubnet.StubServer;

/** The launcher start through SplashActivity against the stub portal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class SplashActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the splash with the intent and waits for the screen it opens. */
    private Intent launch(Intent intent) throws Exception {
        // Started before the splash is built, because the splash talks to the portal while it is
        // being set up.
        StubServer.ensureStarted();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = null;
        // At most 200 rounds of 50 ms, so about 10 seconds. Sleeping gives background threads real
        // time, and idle() runs what they posted back to the main looper. The loop stops as soon
        // as a started activity is recorded.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("no screen opened", next);
        return next;
    }

    @Test
    public void firstRunSeedsAndOpensTutorialLaterRunsForwardRadioId() throws Exception {
        // The same intent a home screen would send, so this is an ordinary first launch.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TutorialActivity.class.getName(), launch(launcher).getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences(SplashActivity.AUTHENTICATION, Context.MODE_PRIVATE);
        // Values the first run is expected to write. The push flag is stored as the string "true",
        // not a boolean, and the host is the local address.
        assertEquals(10000, prefs.getInt("table size", 0));
        assertEquals("de", prefs.getString("language1", null));
        assertEquals(1, prefs.getInt("language", -1));
        assertEquals("true", prefs.getString(SplashActivity.PUSH_NOTIFICATION_ENABLE, null));
        assertEquals("https://127.0.0.1", prefs.getString("DNSHOST", null));

        // A copy of the launcher intent plus a radio_id extra; the id must reach
        // SearchStationActivity unchanged as the same extra. This runs after the first launch has
        // already seeded the preferences above.
        Intent push = launch(new Intent(launcher).putExtra("radio_id", "101"));
        assertEquals(SearchStationActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("101", push.getStringExtra("radio_id"));
        // A deep link carries the id in its query string instead. It must still arrive as a
        // radio_id extra, here "102".
        Intent link = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("myradio://scan/?radio_id=102")));
        assertEquals(SearchStationActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("102", link.getStringExtra("radio_id"));
    }

    @Test
    public void noNetworkShowsAlertAndRetry() {
        // With no active network the splash is expected to stop at an alert with the
        // internet_connection text and show its retry button. launch() is not used because no
        // further screen opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(app.getString(R.string.internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnRetry).getVisibility());
    }

    @Test
    public void subscriptionCheckAtStartMarksOnlyAnOwnedSubscriptionAsPurchased() {
        // AppController is a shared instance, so isPurchased() must start false for this check to
        // mean anything.
        AppController controller = AppController.getInstance();
        assertFalse(controller.isPurchased());
        // OWNED_SUBSCRIPTIONS is static and shared by every test in the run. The finally block
        // empties it so later tests see an unpaid user again.
        BillingClient.OWNED_SUBSCRIPTIONS.add("monthly");
        try {
            controller.onCreate();
            assertTrue(controller.isPurchased());
        } finally {
            BillingClient.OWNED_SUBSCRIPTIONS.clear();
        }
    }
}
