/*
 * Each push is one intent of key and value extras, handled by a GCMIntentService built through
 * Robolectric. The test reads notification 0 and the intent saved in its content PendingIntent. A
 * task with the splash at its base and the search screen on top is faked first. Station pushes
 * then have to open SearchStationActivity with their own radio_id, a linkUrl push opens a view
 * intent for that link, and an imageUrl push uses the image layout, whose picture loads from the
 * stub server.
 */
package com.dorvanix.listen2myradio.assets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.screens.SearchStationActivity;
import com.dorvanix.listen2myradio.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import stubnet.StubServer;

/** Push messages become notifications. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Notification push(String... extras) {
        Intent intent = new Intent(app, GCMIntentService.class);
        // Extras come as key then value; an odd count makes extras[i + 1] go past the end at the
        // last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        // Reads id 0 each time, so the helper counts on every push being posted under that id; the
        // second station push checks that the replacement carries its new radio_id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private Intent opens(Notification notification) {
        // The shadow returns the intent the PendingIntent was built from, so target and extras can
        // be checked without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void stationLinkAndImagePushes() throws Exception {
        // The app runs in the background, so the station push goes to its search screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, SplashActivity.class);
        task.topActivity = new ComponentName(app, SearchStationActivity.class);
        // The activity manager now reports this one task as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        Intent station = opens(push("radio_id", "42", "message", "On air now"));
        assertEquals(SearchStationActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("42", station.getStringExtra("radio_id"));
        // The next station push opens its own station, not the previous one.
        assertEquals("55_702", opens(push("radio_id", "55_702", "message", "Also on air")).getStringExtra("radio_id"));

        Intent link = opens(push("message", "News", "linkUrl", "https://www.station-portal.example/"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.station-portal.example/", link.getDataString());

        StubServer.ensureStarted();
        Notification image = push("radio_id", "0", "message", "Look", "imageUrl", "https://control-panel.example/images/push.png");
        // The layout is chosen at once, while the picture arrives later.
        assertEquals(R.layout.image_push_notification_layout, image.contentView.getLayoutId());
        ImageView picture = null;
        // At most 100 rounds; each inflates a fresh copy of the notification's views, so an image
        // set since the last round shows up.
        for (int i = 0; i < 100 && (picture == null || picture.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso batches its results for 200 ms
            picture = image.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.pushImageView);
        }
        assertNotNull(picture.getDrawable());
    }
}
