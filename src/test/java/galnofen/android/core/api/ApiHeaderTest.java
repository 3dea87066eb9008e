/*
 * Fills the app's meta-data and Android id, builds an ApiHeader and checks its app, device, user
 * and agent parts and the merged extra params. It also checks that the header text is shared
 * between instances.
 */
package galnofen.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import galnofen.android.core.Constants;
import galnofen.android.core.GalnofenContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiHeaderTest {
    @Test
    public void headerHoldsAppDeviceUserAgentAndExtraParams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // The extra params hold a top-level "campaign" and an "app" object; the test expects "ver"
        // to be merged beside packageName in the header's app part.
        metaData.putString(Constants.METADATA.KEY_EXTRA_API_PARAMS, "{\"campaign\":\"c1\",\"app\":{\"ver\":\"9.9\"}}");
        // GalnofenContext's meta-data lookup reads what is written into the shadow package info
        // here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

        GalnofenContext context = new GalnofenContext(app);
        String got = new ApiHeader(context).get();
        JSONObject header = new JSONObject(got);
        assertEquals(app.getPackageName(), header.getJSONObject("app").getString("packageName"));
        assertEquals("9.9", header.getJSONObject("app").getString("ver"));
        assertEquals("c1", header.getString("campaign"));
        assertEquals(Build.MODEL, header.getJSONObject("device").getString("model"));
        assertEquals("a1b2", header.getJSONObject("user").getString("androidId"));
        // A fresh context gets the same open udid because Store keys it by DeviceId's class.
        assertEquals(new GalnofenContext(app).getDeviceId().getOpenUdid(), header.getJSONObject("user").getString("openUdid"));
        assertEquals("2.2.1", header.getJSONObject("agent").getString("ver"));

        GalnofenContext other = new GalnofenContext(app);
        // Another context yields the identical string, and set through one ApiHeader changes what
        // a new one returns.
        assertEquals(got, new ApiHeader(other).get());
        new ApiHeader(context).set("{\"replaced\":true}");
        assertEquals("{\"replaced\":true}", new ApiHeader(other).get());
    }
}
