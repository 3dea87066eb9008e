/*
 * Starts GameActivity under Robolectric through setup and checks that its start configured the
 * tracker: tracking mode 1, the expected tracking key and an app context in TrackerConfig.
 */
package com.bririfen.google.garfieldescapelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import net.jalnedor.appdriver.sdk.compress.TrackerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startRunsTheSdkStarts() {
        Robolectric.buildActivity(GameActivity.class).setup();

        assertEquals(1, TrackerConfig.trackingMode);
        assertEquals("stand-in-key", TrackerConfig.trackingKey);
        assertNotNull(TrackerConfig.appContext);
    }
}
