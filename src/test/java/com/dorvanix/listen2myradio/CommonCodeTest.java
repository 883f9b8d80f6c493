package com.dorvanix.listen2myradio;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PendingIntent flags on SDK 35 (>= S): the two flags the callers pass keep and get their mutability, others pass through. */
@RunWith(RobolectricTestRunner.class)
public class CommonCodeTest {

    @Test
    public void pendingIntentFlagsFromSdkS() {
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, CommonCode.pendingIntentFlagUpdate(PendingIntent.FLAG_UPDATE_CURRENT));
        assertEquals(PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE, CommonCode.pendingIntentFlagUpdate(PendingIntent.FLAG_CANCEL_CURRENT));
        assertEquals(PendingIntent.FLAG_ONE_SHOT, CommonCode.pendingIntentFlagUpdate(PendingIntent.FLAG_ONE_SHOT));
    }
}
