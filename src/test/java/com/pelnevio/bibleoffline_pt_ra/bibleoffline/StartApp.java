/*
 * The only test here calls AppHost.launch with screenshots on and asserts nothing, so it fails
 * only if launching or saving throws; NATIVE graphics mode is needed for the screenshots to hold
 * drawn content.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app from Splash with the extras of -Dextras="key=value ..." and saves a
 * screenshot of each screen in target/. Surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.launch(System.getProperty("extras", ""), true);
    }
}
