/*
 * SharedManager's stored minimum version is set before each SearchStationActivity launch. At 1.0
 * no dialog appears; at 1.5 the update dialog shows and its button has real laid-out height.
 * Tapping the button starts a view intent for the store page built from the app's package name.
 */
package com.dorvanix.listen2myradio.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.screens.SearchStationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The main screen forces an update only above the stored minimum version 1.0 (real text sizes: NATIVE graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopUpUpdateTest {

    @Test
    public void minimumVersionAboveOneShowsUpdateThatOpensTheStore() {
        SharedManager.getInstance().setMinimumVersion("1.0");
        // setup runs create through resume, so onCreate's update check is over before the dialog
        // is read.
        Robolectric.buildActivity(SearchStationActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        SharedManager.getInstance().setMinimumVersion("1.5");
        SearchStationActivity search = Robolectric.buildActivity(SearchStationActivity.class).setup().get();
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        View update = popUp.findViewById(R.id.btnUpdateApp);
        // The message names the property, so a button squeezed by the layout fails with a readable
        // reason.
        assertTrue("the Update button gets its full height", update.getHeight() > 0 && update.getHeight() >= update.getMinimumHeight());
        update.performClick();
        // Returns the intent the click started, which Robolectric records instead of launching.
        Intent store = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + search.getPackageName(), store.getDataString());
    }
}
