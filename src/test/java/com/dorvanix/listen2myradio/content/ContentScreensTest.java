/*
 * Drives the news, gallery and SoundCloud screens of station 101 on the shared AppController
 * against the stub server. Each screen is built with open, and then waitFor polls until the
 * screen's background fetch has filled its adapter. tap moves from a list row to the activity that
 * row started, passing the real started intent on so its extras reach the next screen. The news
 * and SoundCloud lists also go through pullDownReloads, which proves that a top pull fetches the
 * list again and clears the spinner.
 */
package com.dorvanix.listen2myradio.content;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvanix.listen2myradio.NewRadioService;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubnet.StubServer;

/** News, gallery and SoundCloud of the station the player set (101). */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    private final AppController app = AppController.getInstance();

    @Before
    public void playerOpened() {
        StubServer.ensureStarted();
        app.radio_id = "101";
        app.radioName = "Rock Wave";
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume. A null intent becomes a
        // plain one aimed at the class, while a non-null one is used unchanged so its extras
        // arrive.
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent).setup().get();
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 200 times with a 50 ms sleep, which is about 10 s. Each round drains the
        // main looper so results posted by background loads get applied. The final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lays out the loaded list, taps a row and returns the screen it started, opened. */
    private <T extends Activity> T tap(Activity screen, ListView list, int row, Class<T> next) {
        // Lays out the child views; without it getChildAt(row) returns null and there is nothing
        // to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The started component is checked before it is built, so a wrong target fails here rather
        // than later.
        assertEquals(next.getName(), started.getComponent().getClassName());
        return open(next, started);
    }

    @Test
    public void newsListArticleAndNoMore() throws Exception {
        // Dates are shown in the default zone, and pinning UTC keeps "01-01-2026" the same on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        final NewsListActivity news = open(NewsListActivity.class, null);
        final ListView list = news.findViewById(R.id.refershListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("New morning show", ((TextView) list.getChildAt(0).findViewById(R.id.newsTitleTextView)).getText().toString());
        assertEquals("Mia Host", ((TextView) list.getChildAt(0).findViewById(R.id.newsSummaryTextView)).getText().toString());
        assertEquals("01-01-2026", ((TextView) list.getChildAt(0).findViewById(R.id.newsDateTextView)).getText().toString());

        FullScreenNewsActivity article = tap(news, list, 1, FullScreenNewsActivity.class);
        assertEquals("Concert tickets", text(article, R.id.fullNewsTitleTextView));
        assertEquals("08-01-2026", text(article, R.id.fullNewsDateTextView));
        assertEquals("Win tickets for the Amber Lane concert.", text(article, R.id.fulNewsBodyTextView));

        // Calling the listener directly stands in for the swipe. A bottom pull asks for more
        // items, and the stub has none, so the toast appears.
        news.onRefreshListener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals("No more News", ShadowToast.getTextOfLatestToast());
        pullDownReloads(news.swipeRefreshLayout, news.onRefreshListener, list);
    }

    /** A pull at the top: the list is fetched again and the spinner stops. */
    private void pullDownReloads(SwipyRefreshLayout layout, SwipyRefreshLayout.OnRefreshListener listener, ListView list) throws Exception {
        // Clearing the adapter first means the wait sees the adapter set by the new fetch, not the
        // old one.
        list.setAdapter(null);
        // The spinner is turned on here so that the wait proves the listener turns it off.
        layout.setRefreshing(true);
        listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> list.getAdapter() != null && !layout.isRefreshing());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void galleryGridOpensFullGalleryAtTappedImageOrSaysNoData() throws Exception {
        GalleryActivity gallery = open(GalleryActivity.class, null);
        final RecyclerView grid = gallery.findViewById(R.id.recViewGallery);
        waitFor(() -> grid.getAdapter() != null);
        // Without a measure and layout pass the RecyclerView creates no children, and
        // getChildAt(0) would be null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("https://control-panel.example/images/gallery-101-1-thumb.png",
                ReflectionHelpers.getField(grid.getChildAt(0).findViewById(R.id.imvViewGallery), "mUrl"));

        // The third tile is at position 2, so the full gallery must open its pager on item 2 of 3.
        grid.getChildAt(2).performClick();
        FullGalleryActivity full = open(FullGalleryActivity.class, shadowOf(gallery).getNextStartedActivity());
        ViewPager pager = full.findViewById(R.id.galleryViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // Station 102 has no gallery on the stub, so the screen must report "No Data found!"
        // instead of showing a grid.
        app.radio_id = "102";
        open(GalleryActivity.class, null);
        waitFor(() -> "No Data found!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void soundCloudTrackOpensPlayerAndStopsPlayback() throws Exception {
        SoundCloudListActivity tracks = open(SoundCloudListActivity.class, null);
        final ListView list = tracks.findViewById(R.id.refershListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        pullDownReloads(tracks.swipeRefreshLayout, tracks.onRefreshListener, list);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posts a notification with id 1 so the test can show that opening a track clears the
        // notifications.
        notifications.notify(1, new NotificationCompat.Builder(app, "playlist").setSmallIcon(R.mipmap.ic_launcher).build());

        FullSoundCloudActivity player = tap(tracks, list, 1, FullSoundCloudActivity.class);
        // The WebView's loaded HTML must hold the embed for track 30002 with auto_play set.
        assertTrue(shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadData().data
                .contains("api.soundcloud.com/tracks/30002&auto_play=true"));
        // Opening a track stops NewRadioService and leaves no notification posted.
        assertEquals(NewRadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());
    }
}
