/*
 * Runs one long scenario through RecordingsActivity. Two recordings are set up, each a 32000-byte
 * file plus a database row. Rows are driven through adapter-built views: play and pause, the
 * notification's single action, share, rename and a delete that is confirmed. Playback state is
 * read both from the manager's private TrackPlayer and from the row's selected play button. Posted
 * work is flushed with fixed idles and by the polling waitFor.
 */
package com.dorvanix.listen2myradio.recording;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.listen2myradio.NewRadioService;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.dorvanix.listen2myradio.utilities.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The recordings list, playback with its notification, share, rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = DatabaseHandler.getInstance(app);
    private RecordingsActivity screen;
    private ListView list;

    private View row(int position) {
        // Builds a new row view from the adapter on each call, so it always reflects the adapter's
        // current data, not a stale child.
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(int position, int button) {
        row(position).findViewById(button).performClick();
        // 600 ms of main-looper time lets the click's posted work, such as starting a track,
        // finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 50 ms, about 5 s, idling the main looper each time. The message
        // names which step timed out.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(what, condition.call());
    }

    /** The notification's one action, tapped: TrackNotification gets its intent. */
    private String tapNotificationAction() {
        // The playlist notification is looked up by its tag and the id 2222.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("NOTIFICATION_TAG_PLAYLIST", 2222);
        Notification.Action action = notification.actions[0];
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        // Starts TrackNotification with the saved intent, the way the system would deliver the
        // action's PendingIntent.
        Robolectric.buildService(TrackNotification.class, intent).create().startCommand(0, 1);
        // Returns the action's title followed by the text after the last dot of the intent action,
        // for example "Play SERVICE_TRACK_PLAY".
        return action.title + " " + intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
    }

    private boolean playing(int position) {
        TrackPlayer player = ReflectionHelpers.getField(PlaylistPlayerManager.getInstance(), "mTrackPlayer");
        // Both must agree: the player is running and the row's play button is shown as selected.
        return player.isPlaying() && row(position).findViewById(R.id.imgMainPlayPause).isSelected();
    }

    private void rename(String name) throws Exception {
        // Row 1 is the rockwave take; it is the one shared below and later renamed and deleted.
        tap(1, R.id.imgMoreOption);
        screen.onMenuItemClick(new RoboMenuItem(R.id.menu_rename));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename is saved in the background; the sleep and idle let it finish before the
        // caller checks.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsPlaysSharesRenamesAndDeletes() throws Exception {
        File[] files = new File[2];
        for (int i = 0; i < 2; i++) {
            files[i] = new File(FileManager.getInstance().getFileNameWith("take" + i, null));
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                out.write(new byte[32000]);
            }
            db.openDB();
            // take0 is stored for rockwave and take1 for jazzhouse.
            db.insertRadioRecordings(i == 0 ? "rockwave" : "jazzhouse", null, files[i].getPath(), "00:02");
        }
        screen = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        list = screen.findViewById(R.id.lvRecordings);
        waitFor("listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 is the jazzhouse take, the one inserted second, and its title starts with the
        // capitalised station name.
        assertTrue(((TextView) row(0).findViewById(R.id.tvPlTitle)).getText().toString().startsWith("Jazzhouse_"));

        tap(0, R.id.imgMainPlayPause);
        // Playing a recording stops the radio stream service.
        assertEquals(NewRadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(playing(0));
        tap(0, R.id.imgMainPlayPause);
        assertFalse(playing(0));
        // While paused, the notification's action is Play, and tapping it resumes playback; after
        // that it offers Pause.
        assertEquals("Play SERVICE_TRACK_PLAY", tapNotificationAction());
        assertTrue(playing(0));
        assertEquals("Pause SERVICE_TRACK_PAUSE", tapNotificationAction());
        assertFalse(playing(0));

        tap(1, R.id.imgShareOption);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Row 1 shares files[0], the rockwave file, as its stream.
        assertEquals(Uri.parse(files[0].getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        rename("");
        // An empty name leaves the default "Rockwave_" name in place. Index 1 of getAllRecordings
        // is the same recording as row 1.
        assertTrue(db.getAllRecordings().get(1).name.startsWith("Rockwave_"));
        rename("Morning show");
        waitFor("renamed", () -> "Morning show".equals(((TextView) row(1).findViewById(R.id.tvPlTitle)).getText().toString()));
        assertEquals("Morning show", db.getAllRecordings().get(1).name);

        tap(1, R.id.imgMoreOption);
        screen.onMenuItemClick(new RoboMenuItem(R.id.menu_delete));
        // The delete menu only opens a confirmation dialog, so both rows are still stored until
        // the positive button is pressed.
        assertEquals(2, db.getAllRecordings().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting removes the list row and also the file on disk.
        waitFor("deleted", () -> list.getAdapter().getCount() == 1 && !files[0].exists());
        assertEquals(1, db.getAllRecordings().size());
    }
}
