/*
 * Drives the radio player screen together with NewRadioService against the stub stations. It
 * covers play and stop, recording, favourites, the shortcut, the menu, casting, switching stations
 * and the now-playing metadata. Robolectric only records the services a screen starts, so every
 * action goes through deliver(). That method hands each recorded intent to one ServiceController,
 * built on the first intent and kept for the whole test, then idles the main looper. Work
 * finishing on other threads is awaited with waitFor(), reflection reaches the service's local
 * player and media session, and two shadows link media controllers to their sessions for the
 * notification test.
 */
package com.dorvanix.listen2myradio.screens;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.NewRadioService;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.RecordingModel;
import com.dorvanix.listen2myradio.content.GalleryActivity;
import com.dorvanix.listen2myradio.content.NewsListActivity;
import com.dorvanix.listen2myradio.content.SoundCloudListActivity;
import com.dorvanix.listen2myradio.recording.RecordingsActivity;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimerTask;

import stubnet.StubServer;

/** The player against the stub station 101 (SHOUTcast v1), and 103 (Icecast) to switch to. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerActivityTest {
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();
    /**
     * Built from the first intent the screen starts and then reused, so every later open() and
     * click reaches the same service instance, as a running service would.
     */
    private ServiceController<NewRadioService> service;
    /**
     * Replaced on each open(); the earlier activity is left as it is.
     */
    private RadioPlayerActivity player;

    /**
     * Station 101, the SHOUTcast v1 one, is the default for most tests.
     */
    private JSONObject station() throws Exception {
        return station("101");
    }

    /**
     * Starts the stub first, since every test gets its station here. The "\\A" delimiter makes
     * next() return the whole response, which is parsed as the station's JSON.
     */
    private JSONObject station(String radioId) throws Exception {
        StubServer.ensureStarted();
        URL url = new URL("https://stations-panel.example/search-qr?radio_id=" + radioId + "&user_id=1");
        try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    @After
    public void stopTheStation() {
        if (service != null) service.destroy(); // its title polling would outlive the test
    }

    private void open(JSONObject station) {
        // The player takes the whole station JSON as one string extra.
        Intent intent = new Intent(app, RadioPlayerActivity.class).putExtra("Station", station.toString());
        player = Robolectric.buildActivity(RadioPlayerActivity.class, intent).setup().get();
        // Opening may start the service at once, so pending intents are delivered before the
        // caller checks anything.
        deliver();
    }

    /** Hands the intents the screen started to NewRadioService, as the system would. */
    private void deliver() {
        Intent intent;
        // Pops recorded start intents until none are left, so several started by one action are
        // handled in the order they were started.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(NewRadioService.class, intent).create();
            // Runs the start command with flags 0 and start id 1 for each intent.
            service.withIntent(intent).startCommand(0, 1);
        }
        // Idling afterwards runs whatever the service or screen posted to the main thread in
        // response.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Clicks, then delivers, so a button that starts the service has its command handled before
     * the next assertion.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        deliver();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Checks up to 150 times at 100 ms intervals, about 15 seconds, delivering between checks. The
     * final assertion reports the given description if the condition never held.
     */
    private void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(100);
            deliver();
        }
        assertTrue(what, condition.call());
    }

    /**
     * The button reads "Stop" once playback has started, so the tests use that text as the playing
     * state.
     */
    private void play() throws Exception {
        open(station());
        click(R.id.playerPlayButton);
        assertEquals("Stop", text(R.id.playerPlayButton));
    }

    @Test
    public void playsShowsMetadataStopsAndRejectsUnknownServerType() throws Exception {
        play();
        // The info text only gains a newline once artist and title are shown as two lines.
        waitFor("metadata shown", () -> text(R.id.playerInfoTextView).contains("\n"));
        click(R.id.playerPlayButton);
        assertEquals("Play", text(R.id.playerPlayButton));

        // put() changes the fetched JSON and returns the same object, so the station opens again
        // with a server type the player must refuse.
        open(station().put("server_type", "unknown"));
        click(R.id.playerPlayButton);
        assertEquals(app.getString(R.string.stationInvalid), text(R.id.playerInfoTextView));
    }

    private int recordAndStop(int button) throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        // Counting the rows first makes the return value the number this round added, for example
        // 1 after saving and 0 after discarding.
        int rows = db.getAllRecordings().size();
        click(R.id.playerRecordButton);
        assertEquals("Recording started!", ShadowToast.getTextOfLatestToast());
        // One second of recording gives the stream time to write data before the second click
        // stops it.
        Thread.sleep(1000);
        click(R.id.playerRecordButton);
        // The second click opens a dialog, and the button passed in decides whether the recording
        // is kept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The stop toast comes once the recording is closed, so it is awaited rather than checked
        // at once.
        waitFor("recording stopped", () -> "Recording stopped!".equals(ShadowToast.getTextOfLatestToast()));
        return db.getAllRecordings().size() - rows;
    }

    @Test
    public void recordsAndSavesOrDiscards() throws Exception {
        play();
        assertEquals(1, recordAndStop(AlertDialog.BUTTON_POSITIVE));
        // The first row is taken as the one just saved; a non-empty file at its path shows the
        // stream was written.
        RecordingModel saved = DatabaseHandler.getInstance(app).getAllRecordings().get(0);
        assertTrue(new File(saved.songPath).length() > 0);
        // Discarding must leave the row count where it was.
        assertEquals(0, recordAndStop(AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void favouriteOnAndOffWithTopic() throws Exception {
        open(station());
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        click(R.id.playerFavoriteButton);
        // The handler is opened before each query the test makes.
        db.openDB();
        assertTrue(db.isFavoriteStation("101"));
        // Marking a favourite also subscribes to a push topic named "/topics/android_" plus the
        // radio id. The second click must remove both the favourite and the topic.
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics().contains("/topics/android_101"));
        click(R.id.playerFavoriteButton);
        db.openDB();
        assertFalse(db.isFavoriteStation("101"));
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics().contains("/topics/android_101"));
    }

    @Test
    public void shortcutRequestedOnceOnFirstVisit() throws Exception {
        // With the flag asking for the shortcut, opening the same station twice must still leave
        // exactly one pinned shortcut.
        CommonCode.getInstance().askChannelToAddShortcut = true;
        open(station());
        open(station());
        List<android.content.pm.ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The shortcut's data joins the user and radio ids as "1_101", from user_id=1 and
        // radio_id=101 in the station request.
        assertEquals("myradio://scan/?radio_id=1_101", pinned.get(0).getIntent().getDataString());
    }

    @Test
    public void menuReachesTheStationsScreensAndHidesChatWithoutUrl() throws Exception {
        JSONObject station = station();
        open(station);
        // Pairs of menu item id and the activity that item must start. Chat comes last so that
        // next ends up holding the chat intent.
        Object[][] targets = {{R.id.action_favorites, FavoritesActivity.class}, {R.id.action_recordings, RecordingsActivity.class},
                {R.id.action_settings, SettingActivity.class}, {R.id.action_info, BannerActivity.class},
                {R.id.action_news, NewsListActivity.class}, {R.id.action_gallery, GalleryActivity.class},
                {R.id.action_soundcloud, SoundCloudListActivity.class}, {R.id.action_chat, ChatActivity.class}};
        Intent next = null;
        for (Object[] target : targets) {
            shadowOf(player).clickMenuItem((Integer) target[0]);
            // getNextStartedActivity() also removes the intent, so each round sees only the
            // activity started by its own click.
            next = shadowOf(player).getNextStartedActivity();
            assertEquals(((Class<?>) target[1]).getName(), next.getComponent().getClassName());
        }
        assertEquals(station.getString("radio_chat_url"), next.getStringExtra("chat_url"));
        // Building the options menu into a PopupMenu's menu gives a Menu whose items can be
        // checked for visibility.
        Menu menu = new PopupMenu(player, player.findViewById(R.id.playerPlayButton)).getMenu();
        player.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_chat).isVisible());

        // Reopening the same station with an empty chat URL must hide the chat item.
        open(station.put("radio_chat_url", ""));
        menu = new PopupMenu(player, player.findViewById(R.id.playerPlayButton)).getMenu();
        player.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_chat).isVisible());
    }

    /**
     * Reads the service's private radioPlayer, then that object's exoMediaPlayer field. Null means
     * no local player exists, which the cast test expects while a device plays.
     */
    private Object localPlayer() throws Exception {
        Field radioPlayer = NewRadioService.class.getDeclaredField("radioPlayer");
        radioPlayer.setAccessible(true);
        Object player = radioPlayer.get(service.get());
        Field exoMediaPlayer = player.getClass().getDeclaredField("exoMediaPlayer");
        exoMediaPlayer.setAccessible(true);
        return exoMediaPlayer.get(player);
    }

    /**
     * Follows the stream between the phone and a simulated cast device. Connecting takes it over
     * and ending the session hands it back to the local player. While a device is connected, stop,
     * play and opening another station all act on the device.
     */
    @Test
    public void castSessionTakesTheStreamAndHandsItBack() throws Exception {
        play();
        // A simulated device is connected through the shared cast context, and delivering lets the
        // service react to the new session.
        CastSession session = CastContext.getSharedInstance(app).getSessionManager().connectSimulatedDevice();
        deliver();
        MediaInfo cast = session.getRemoteMediaClient().getMediaInfo();
        // For the v1 station the cast URL is the stub's local address with "/;stream.mp3"
        // appended.
        assertEquals("http://127.0.0.1:" + StubServer.PORT + "/;stream.mp3", cast.getContentId());
        assertEquals("on rockwave", cast.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertNull(localPlayer());

        // Ending the session with true stops the remote media as well, and the local player must
        // then be playing again.
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
        deliver();
        assertTrue(((EMAudioPlayer) localPlayer()).isPlaying());

        // Stop while casting stops on the device and leaves the phone silent.
        session = CastContext.getSharedInstance(app).getSessionManager().connectSimulatedDevice();
        deliver();
        // Stopping while connected stops the device and creates no local player.
        click(R.id.playerPlayButton);
        assertEquals("Play", text(R.id.playerPlayButton));
        assertFalse(session.getRemoteMediaClient().isPlaying());
        assertNull(localPlayer());

        // Play with a session connected plays on the device.
        session = CastContext.getSharedInstance(app).getSessionManager().connectSimulatedDevice();
        deliver();
        // Playing with a session connected starts the same stream URL on the device instead of the
        // phone.
        click(R.id.playerPlayButton);
        assertEquals("Stop", text(R.id.playerPlayButton));
        assertEquals(cast.getContentId(), session.getRemoteMediaClient().getMediaInfo().getContentId());
        assertNull(localPlayer());

        // Another station opened while casting plays on the device.
        open(station("103"));
        // Opening station 103 while connected loads its "/live" stream on the device.
        assertEquals("http://127.0.0.1:" + StubServer.PORT + "/live", session.getRemoteMediaClient().getMediaInfo().getContentId());
        assertNull(localPlayer());
        click(R.id.playerPlayButton); // ends the session: the cast context outlives the test
    }

    /**
     * Opening a second station while one plays must switch to it. Opening the playing station
     * again must keep the same local player instance.
     */
    @Test
    public void openingAnotherStationWhileOnePlaysSwitchesToIt() throws Exception {
        play();
        open(station("103"));
        waitFor("the second station plays", () -> "Stop".equals(text(R.id.playerPlayButton)));
        // The player's wrapped MediaPlayer is read by reflection so its data source can be
        // compared with station 103's stream.
        MediaPlayer playing = ReflectionHelpers.getField(localPlayer(), "mediaPlayer");
        assertEquals(DataSource.toDataSource(app, Uri.parse("http://127.0.0.1:" + StubServer.PORT + "/live")), shadowOf(playing).getDataSource());

        Object player = localPlayer();
        open(station("103"));
        // assertSame checks identity, so reopening the playing station must not rebuild the
        // player.
        assertSame(player, localPlayer());
    }

    /** For the now-playing test only: the system's part of a media session, which Robolectric leaves out. Keeps the metadata set... */
    @Implements(MediaSession.class)
    public static class LinkedSession extends ShadowMediaSession {
        /**
         * Maps each session token, compared by identity, to its session, so a controller holding
         * that same token object can find it. setActive() fills the map.
         */
        static final Map<MediaSession.Token, MediaSession> SESSIONS = new IdentityHashMap<>();
        @RealObject MediaSession real;
        /**
         * The last metadata the service set, read back by the now-playing test.
         */
        android.media.MediaMetadata metadata;

        @Implementation
        protected void setActive(boolean active) {
            // Only registers the session, without calling through, so activating a session just
            // makes it reachable from LinkedControls.
            SESSIONS.put(real.getSessionToken(), real);
        }

        @Implementation
        protected void setMetadata(android.media.MediaMetadata m) {
            metadata = m;
        }
    }

    /** ...and hands a controller's transport calls to its session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class LinkedControls {
        @RealObject MediaController.TransportControls real;

        /**
         * Calls the session's method of that name with extra arguments. A RemoteUserInfo for
         * package "android" with pid 0 and uid 0 is put in front of the given arguments. This way
         * a controller's call ends in the session callback.
         */
        private void dispatch(String method, ClassParameter<?>... args) {
            ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
            all[0] = ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo("android", 0, 0));
            System.arraycopy(args, 0, all, 1, args.length);
            // this$0 is the synthetic field holding the outer MediaController of this inner
            // TransportControls instance; its token is used to look up the session.
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            ReflectionHelpers.callInstanceMethod(LinkedSession.SESSIONS.get(controller.getSessionToken()), method, all);
        }

        @Implementation
        protected void play() {
            dispatch("dispatchPlay");
        }

        @Implementation
        protected void stop() {
            dispatch("dispatchStop");
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            dispatch("dispatchCustomAction", ClassParameter.from(String.class, action), ClassParameter.from(Bundle.class, args));
        }
    }

    /**
     * Reads the first active notification, which these tests expect to be the service's.
     */
    private Notification notification() {
        return app.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
    }

    /**
     * Checks that the current song reaches the player text, the notification and the media
     * session, and that a song change reaches them too. It also checks that the notification's
     * Pause and Play actions work.
     */
    @Test
    @Config(shadows = {LinkedSession.class, LinkedControls.class})
    public void nowPlayingOnPlayerNotificationAndSessionWhosePauseAndPlayActionsWork() throws Exception {
        // Set before play() so the song first shown matches the page read below.
        System.setProperty("stub.songMs", "86400000"); // the stub's current song stands still
        play();
        // Both the screen and the notification must be filled before the expected values are read,
        // so they are waited for together.
        waitFor("now playing shown", () -> text(R.id.playerInfoTextView).contains("\n")
                && !notification().extras.getString(Notification.EXTRA_TEXT, "").isEmpty());
        String now;
        try (Scanner scanner = new Scanner(new URL("http://127.0.0.1:" + StubServer.PORT + "/7.html").openStream(), "UTF-8")) {
            // The page is read straight from the stub. The regex keeps what follows the sixth
            // comma up to </body>, which is the song as one "artist - title" string.
            now = scanner.useDelimiter("\\A").next().replaceAll(".*?(,[^,]*){5},(.*)</body>.*", "$2");
        }
        // Appending " - " and splitting with limit -1 gives at least two parts. "A - B" becomes
        // ["A", "B", ""], and a bare "X" becomes ["X", ""], which means an empty second line.
        String[] artistSong = (now + " - ").split(" - ", -1);
        assertEquals(artistSong[0] + "\n" + artistSong[1], text(R.id.playerInfoTextView));
        Notification n = notification();
        assertEquals(artistSong[1], n.extras.getString(Notification.EXTRA_TITLE, ""));
        assertEquals(artistSong[0], n.extras.getString(Notification.EXTRA_TEXT, ""));
        Field session = NewRadioService.class.getDeclaredField("mSession");
        session.setAccessible(true);
        // The compat session wraps a framework MediaSession, which is the one LinkedSession
        // shadows, so its metadata field holds what the service last set.
        android.media.MediaMetadata metadata = ((LinkedSession) Shadow.extract(((MediaSessionCompat) session.get(service.get())).getMediaSession())).metadata;
        assertEquals(artistSong[0], metadata.getString(android.media.MediaMetadata.METADATA_KEY_ARTIST));
        assertEquals(artistSong[1], metadata.getString(android.media.MediaMetadata.METADATA_KEY_TITLE));

        // A change to a title whose artist neither iTunes nor Last.fm knows shows as well.
        System.setProperty("stub.songMs", "1"); // the stub's song changes from poll to poll
        // The service's polling task is run directly, so each poll happens at once instead of
        // waiting for its timer.
        TimerTask poll = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "radioPlayer"), "timerTask");
        // The pattern accepts either "The Static Hum\nNight Bus" or "Station Jingle\n". Both are
        // songs from the stub's list that have no image URL.
        String shown = "", unknown = "The Static Hum\nNight Bus|Station Jingle\n";
        // Runs up to 100 polls, delivering and reading the text back after each, and stops as soon
        // as either alternative is shown.
        for (int i = 0; i < 100 && !shown.matches(unknown); i++) {
            poll.run();
            deliver();
            shown = text(R.id.playerInfoTextView);
        }
        assertTrue(shown, shown.matches(unknown));
        // The notification holds the first shown line as its text and the second as its title, so
        // joining them in that order must rebuild the shown text.
        assertEquals(shown, notification().extras.getString(Notification.EXTRA_TEXT) + "\n" + notification().extras.getString(Notification.EXTRA_TITLE));
        // The song is frozen again before the actions are tested.
        System.setProperty("stub.songMs", "86400000");

        // n is the notification captured while playing, so its first action is Pause.
        assertEquals("Pause", n.actions[0].title);
        // Robolectric keeps the intent inside the action's PendingIntent. Starting and delivering
        // it does what a tap would.
        app.startService(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        deliver();
        assertEquals("Play", text(R.id.playerPlayButton));
        // The notification is fetched anew after pausing, because its first action now reads Play.
        Notification.Action play = notification().actions[0];
        assertEquals("Play", play.title);
        app.startService(shadowOf(play.actionIntent).getSavedIntent());
        // Playback resumes through the stream, so the Stop text is awaited rather than checked at
        // once.
        waitFor("playing again", () -> "Stop".equals(text(R.id.playerPlayButton)));
        System.clearProperty("stub.songMs");
    }
}
