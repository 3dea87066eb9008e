/*
 * Sends an install referrer broadcast before any tracker exists, then schedules an
 * InstallationTracker with one plug-in. It polls the Store until the tracker has marked the
 * install "done". It then checks that the plug-in got the referral intent, and that the command
 * server kept a request with the referrer in its params and the package name in its header.
 */
package galnofen.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.Constants;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.plugin.PluginContext;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.integration.recievers.InstallationTrackingReceiver;
import server.CommandServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallationTrackerTest {
    @Test
    public void pendingReferralReachesPluginsAndServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommandServer server = new CommandServer();
        Bundle metaData = new Bundle();
        // Points the Api at the test's command server through the server location meta-data.
        metaData.putString(Constants.METADATA.KEY_SERVER_LOCATION, server.location());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        new InstallationTrackingReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));

        // CopyOnWriteArrayList lets another thread add while the test thread reads.
        final List<Intent> received = new CopyOnWriteArrayList<Intent>();
        InstallReferralPlugin plugin = new InstallReferralPlugin() {
            public String getName() {
                return "test";
            }

            public void onInstall(Context context, Intent referral) {
                received.add(referral);
            }
        };
        GalnofenContext galnofenContext = new GalnofenContext(app);
        InstallationTracker tracker = new InstallationTracker(app);
        tracker.schedule(new GalnofenServices(galnofenContext), new PluginManager(new PluginContext(galnofenContext), plugin));

        Store store = new Store(app, null, "PLAIN");
        // Store keys values by the owner's class, so passing tracker reads what the tracker saved.
        // The loop waits up to 100 polls of 100 ms, about 10 seconds.
        for (int i = 0; i < 100 && !"done".equals(store.get("installed", tracker)); i++) {
            Thread.sleep(100);
        }
        server.stop();
        assertEquals("done", store.get("installed", tracker));
        assertEquals("utm_source=store", received.get(0).getStringExtra("referrer"));
        // First kept request of the first referral entry; its header and params keys follow the
        // body layout of Api.post.
        JSONObject kept = server.referrals().values().iterator().next().getJSONObject(0);
        assertEquals("utm_source=store", kept.getJSONObject("params").getString("referrer"));
        assertEquals(app.getPackageName(), kept.getJSONObject("header").getJSONObject("app").getString("packageName"));
    }
}
