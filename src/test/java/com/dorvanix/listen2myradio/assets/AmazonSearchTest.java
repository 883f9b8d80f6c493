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

/** Job 22: the store link of a playing song, looked up as the player runs AmazonAsyncTask. */
@RunWith(RobolectricTestRunner.class)
public class AmazonSearchTest {

    private ImageButton lookUp(String access, String secret) throws Exception {
        CommonCode.getInstance().keyAccess = access;
        CommonCode.getInstance().keySecret = secret;
        ImageButton button = new ImageButton(RuntimeEnvironment.getApplication());
        AsyncTask<Object, Void, Boolean> task = new AmazonAsyncTask().execute(new String[]{"Amber Lane", "Morning Road"}, button);
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return button;
    }

    @Test
    public void signedRequestGetsTheDetailPageOnlyWithTheKeys() throws Exception {
        StubServer.ensureStarted();
        ImageButton button = lookUp(StubServer.STORE_ACCESS, StubServer.STORE_SECRET);
        assertEquals("https://www.amazon.com/dp/B0STUB0001", button.getContentDescription());
        assertEquals(View.VISIBLE, button.getVisibility());

        button = lookUp(StubServer.STORE_ACCESS, "not-the-secret");
        assertEquals("unfound", button.getContentDescription());

        button = lookUp(null, null);
        assertEquals("unfound", button.getContentDescription());
        assertEquals(View.INVISIBLE, button.getVisibility());
    }
}
