/*
 * Robolectric tests of TrackerConfig's static setup from telephony values, its deep-link base
 * override and test-mode environment, plus TrackerUtils' device-id formatting.
 */
package net.jalnedor.appdriver.sdk.compress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TrackerConfigTest {
    @Test
    public void initTrackingKeepsOperatorsDeviceIdAndDeepLink() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The padded name checks that initTracking trims the operator name.
        telephony.setNetworkOperatorName(" Op One ");
        telephony.setSimOperatorName("Sim");

        TrackerConfig.initTracking(1, "k1", app);
        assertEquals("Op One", TrackerConfig.networkOperator);
        assertEquals("Sim", TrackerConfig.simOperator);
        // The device id is expected as the empty string, not null.
        assertEquals("", TrackerConfig.deviceId);
        assertEquals("gameapp://tracking/", TrackerConfig.deepLinkBase);

        // The override set for mode 1 shows up once initTracking runs again for that mode.
        TrackerConfig.setTrackingParams(1, "other://link/");
        TrackerConfig.initTracking(1, "k1", app);
        assertEquals("other://link/", TrackerConfig.deepLinkBase);

        TrackerConfig.setTestMode(true);
        assertEquals("sandbox", TrackerUtils.getEnvironment());
    }

    @Test
    public void deviceIdIsSentLowerCaseWithoutSpacesOrDashes() {
        // Dashes and spaces are dropped and letters lowered, so AB-12 cd becomes ab12cd; null
        // gives the empty string.
        assertEquals("ab12cd", TrackerUtils.formatDeviceId("AB-12 cd"));
        assertEquals("", TrackerUtils.formatDeviceId(null));
    }
}
