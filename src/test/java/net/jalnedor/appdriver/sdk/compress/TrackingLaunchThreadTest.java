/*
 * Robolectric tests of TrackingLaunchThread, which reads JSON event files and, by each event's
 * tracking mode, opens a browser at a tracking URL or sends requests to a local TrackerServer.
 * Helpers put the server URL in the app's metadata, write event files to private storage, and run
 * the thread on the test thread. They then drain the main looper so posted work lands before the
 * next started activity is read. The tests check a single browser launch built from the mode-1
 * events, and mode-2 requests that reach the server only outside test mode, each just once.
 */
package net.jalnedor.appdriver.sdk.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import server.TrackerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingLaunchThreadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private TrackerServer startTracking(int mode) throws Exception {
        TrackerServer server = new TrackerServer();
        Bundle metaData = new Bundle();
        metaData.putString(TrackerUtils.KEY_SERVER, server.url());
        // The mutable package info lets the test put the server URL in the application metadata
        // under TrackerUtils.KEY_SERVER.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // The tracking key is k plus the mode, for example k1 for mode 1, which the opened URL
        // must carry as tracking_key.
        TrackerConfig.initTracking(mode, "k" + mode, app);
        return server;
    }

    private File file(String name, String advertisement, int mode, int type, String transaction) throws Exception {
        FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE);
        // Each file holds one event: mode, advertisement, type and transaction vary per test,
        // while the purchase fields stay fixed.
        out.write(("{\"tracking_mode\":" + mode + ",\"advertisement\":\"" + advertisement + "\",\"advertisement_type\":" + type
                + ",\"transaction\":\"" + transaction + "\",\"production\":\"gems\",\"price\":120,\"quantity\":1,"
                + "\"price_currency\":\"JPY\",\"date\":\"2026-12-01\"}").getBytes("UTF-8"));
        out.close();
        return new File(app.getFilesDir(), name);
    }

    private Intent run(List<File> files) {
        // run() is called directly rather than start(), so the work happens on the test thread;
        // anything posted through the Handler waits for the idle below.
        new TrackingLaunchThread(files, app, new Handler(Looper.getMainLooper())).run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void browserOpensOnceOnTheLastEventsUrl() throws Exception {
        // Mode 1 sends nothing to the server, so it is stopped at once; the empty and missing
        // files must pass without failing the run.
        startTracking(1).stop();
        app.openFileOutput("empty", Context.MODE_PRIVATE).close();
        // A Turkish default locale catches case conversions that depend on locale, such as the
        // dotted and dotless i.
        Locale.setDefault(new Locale("tr"));
        List<File> files = Arrays.asList(file("m3", "m3", 3, 0, ""), file("ad1", "ad1", 1, 0, ""), file("tx1", "", 1, 1, "tx1"),
                new File(app.getFilesDir(), "empty"), new File(app.getFilesDir(), "missing"));

        Intent view = run(files);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The opened URL carries the transaction event's id, while launch_url nests a second URL
        // carrying the advertisement event ad1.
        assertEquals("tx1", view.getData().getQueryParameter("transaction"));
        assertEquals("k1", view.getData().getQueryParameter("tracking_key"));
        assertEquals("ad1", Uri.parse(view.getData().getQueryParameter("launch_url")).getQueryParameter("advertisement"));
        // Only one activity started, and a second run over the same files starts none.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(run(files));
    }

    @Test
    public void modeTwoEventsAreSentFromTheDeviceOutsideTheSandbox() throws Exception {
        TrackerServer server = startTracking(2);
        List<File> files = Arrays.asList(file("ad2", "ad2", 2, 1, ""), file("tx2", "", 2, 3, "tx2"), file("ad1", "ad1", 1, 0, ""));

        TrackerConfig.setTestMode(true);
        // In test mode the environment is sandbox, and no mode-2 request reaches the server.
        run(files);
        assertEquals(0, server.requests().size());

        TrackerConfig.setTestMode(false);
        // Outside the sandbox no browser opens even with ad1 in the list, and after two runs the
        // server holds just two requests, in file order, so events already sent are not sent
        // again.
        assertNull(run(files));
        run(files);
        server.stop();
        assertEquals(2, server.requests().size());
        assertEquals("ad2", server.requests().get(0).get("advertisement"));
        assertEquals("tx2", server.requests().get(1).get("transaction"));
    }
}
