/*
 * Tests that the station screens show what the player hands them. station() reads station 101's
 * search-qr response as one string. The banner test passes that whole string to BannerActivity.
 * The chat test pulls out only the chat URL and passes that. The video test passes a local stream
 * URL to VideoActivity and then drives its error path. Each activity is built with Robolectric's
 * setup(), so it is created, started and resumed before any assertion.
 */
package com.dorvanix.listen2myradio.screens;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.classData.Station;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URL;
import java.util.Scanner;

import stubnet.StubServer;

/** Station info, chat and video, opened the way the player opens them (station 101); the video stops when closed. */
@RunWith(RobolectricTestRunner.class)
public class StationScreensTest {

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole body as
     * one token. Scanner throws NoSuchElementException if the body is empty. The
     * try-with-resources closes the stream.
     */
    private String station() throws Exception {
        // Must run before the request, or openStream has no server to answer it.
        StubServer.ensureStarted();
        URL url = new URL("https://stations-panel.example/search-qr?radio_id=101&user_id=1");
        try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * An explicit intent built on the test application, so no other activity has to exist to start
     * a screen.
     */
    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void bannerShowsTitleTextAndImage() throws Exception {
        // The raw station JSON travels under the key Station.class.getSimpleName(), the same key
        // the activity is expected to read.
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class,
                intent(BannerActivity.class).putExtra(Station.class.getSimpleName(), station())).setup().get();
        assertEquals("Rock Wave", ((TextView) banner.findViewById(R.id.radioTitleTextView)).getText().toString());
        assertEquals("Rock from the garage to the stadium.\n\nRequest line: 555-0101",
                ((TextView) banner.findViewById(R.id.rodioTextTextView)).getText().toString());
        // The image URL is read by reflection from a field named mUrl, so renaming that field in
        // the image view breaks this test.
        assertEquals("https://control-panel.example/images/banner-101.png",
                ReflectionHelpers.getField(banner.findViewById(R.id.radioBannerImageView), "mUrl"));
    }

    @Test
    public void chatLoadsHttpsRewrittenUrl() throws Exception {
        // Only the chat URL taken from the station JSON is passed, under the extra "chat_url".
        String chatUrl = new JSONObject(station()).getString(Station.RADIO_CHAT_URL);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                intent(ChatActivity.class).putExtra("chat_url", chatUrl)).setup().get();
        // The expected last load shows the URL the activity must build: an https control-panel
        // chat page with the https station address as its url parameter.
        assertEquals("https://control-panel.example/chat/?url=https://rockwave.station-portal.example",
                shadowOf((WebView) chat.findViewById(R.id.chatWebView)).getLastLoadedUrl());
    }

    @Test
    public void videoGetsStreamAndClosesOnError() {
        // The stream is never fetched; the test only reads back the URI the view was given.
        String stream = "http://127.0.0.1:" + StubServer.PORT + "/;stream.mp3";
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                intent(VideoActivity.class).putExtra("StreamUrl", stream).putExtra("adSupport", "no")).setup();
        VideoActivity video = controller.get();
        EMVideoView view = video.findViewById(R.id.fullscreenVideoView);
        assertEquals(stream, shadowOf(view).getVideoURIString());

        // Fires the view's error callback directly with a null MediaPlayer and what=1.
        // EMVideoView's wrapper ignores all three arguments and just calls the activity's
        // listener.
        shadowOf(view).getOnErrorListener().onError(null, 1, 0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Stream", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling runs the work posted by the button click, so isFinishing() is checked after the
        // activity has reacted.
        shadowOf(getMainLooper()).idle();
        assertTrue(video.isFinishing());
        // Destroying runs the activity's teardown, which is expected to leave the video view in
        // the STOP state.
        controller.destroy();
        assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());
    }
}
