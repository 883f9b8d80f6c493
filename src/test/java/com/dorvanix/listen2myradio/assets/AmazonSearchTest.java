/*
 * AmazonSearchTest runs AmazonAsyncTask against the stub server and checks the ImageButton it
 * updates. A held song gets its store URL as content description and becomes visible. An unheld
 * one gets "unfound" and is hidden. The same held song also comes back "unfound" once CommonCode's
 * keyAccess is cleared.
 */
package com.dorvanix.listen2myradio.assets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import com.dorvanix.listen2myradio.CommonCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubnet.StubServer;

/** The store link of a playing song, looked up as the player runs AmazonAsyncTask with the keys AppController sets at start. */
@RunWith(RobolectricTestRunner.class)
public class AmazonSearchTest {

    private ImageButton lookUp(String artist, String song) throws Exception {
        ImageButton button = new ImageButton(RuntimeEnvironment.getApplication());
        AsyncTask<Object, Void, Boolean> task = new AmazonAsyncTask().execute(new String[]{artist, song}, button);
        // Polls at most 200 times 50 ms, about 10 s, idling the main looper so the task's
        // completion step, which runs on the main thread, can finish.
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return button;
    }

    @Test
    public void signedRequestGetsTheDetailPageOfAHeldSongOnly() throws Exception {
        StubServer.ensureStarted();
        ImageButton button = lookUp("Amber Lane", "Morning Road");
        assertEquals("https://www.amazon.com/dp/B0STUB0001", button.getContentDescription());
        assertEquals(View.VISIBLE, button.getVisibility());

        button = lookUp("The Static Hum", "Night Bus");
        assertEquals("unfound", button.getContentDescription());
        assertEquals(View.INVISIBLE, button.getVisibility());

        // The singleton's key is changed for the rest of this run and is not set back.
        CommonCode.getInstance().keyAccess = null;
        button = lookUp("Amber Lane", "Morning Road");
        assertEquals("unfound", button.getContentDescription());
    }
}
