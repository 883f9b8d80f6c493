/*
 * Runs AppStart.start() while System.out is swapped for an in-memory buffer. It then checks two
 * things: that the printed text names TutorialActivity, and that target/start-screen.png was
 * written with some content.
 */
package com.dorvanix.listen2myradio.splash;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import stubnet.AppStart;

/** The README's start reaches the tutorial on a first run and saves its screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startReachesTheTutorialAndSavesAScreenshot() throws Exception {
        File screenshot = new File("target", "start-screen.png");
        // Deleted first so a screenshot left by an earlier run can't pass the size check.
        screenshot.delete();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            new AppStart().start();
        } finally {
            // Restored in finally, so an exception in start() doesn't leave later tests printing
            // into the buffer.
            System.setOut(out);
        }
        // The whole printed text is the failure message, so a failing run shows which screen was
        // reached instead.
        assertTrue(printed.toString(), printed.toString().contains("Activity: " + TutorialActivity.class.getName()));
        assertTrue(screenshot.length() > 0);
    }
}
