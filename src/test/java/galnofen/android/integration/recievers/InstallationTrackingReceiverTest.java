/*
 * Robolectric tests of how an install-referrer broadcast reaches Store: it lands as a pending
 * install with its whole intent kept. They also check that Store keeps equal keys apart by the
 * owner object passed with them.
 */
package galnofen.android.integration.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import galnofen.android.core.services.InstallationTracker;
import galnofen.android.core.services.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallationTrackingReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installReferrerBroadcastIsKeptPending() throws Exception {
        // setPackage aims the broadcast at this app only; both extras are checked later on the
        // kept copy.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store").putExtra("campaign", "launch"));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // store is read.
        shadowOf(Looper.getMainLooper()).idle();

        InstallationTracker tracker = new InstallationTracker(app);
        Store store = new Store(app, null, "PLAIN");
        assertEquals("pending", store.get("installed", tracker));
        // The intent is kept as a string and rebuilt with Intent.getIntent, so its extras must
        // survive that round trip.
        Intent kept = Intent.getIntent((String) store.get("intent", tracker));
        assertEquals("utm_source=store", kept.getStringExtra("referrer"));
        assertEquals("launch", kept.getStringExtra("campaign"));
    }

    @Test
    public void storeKeepsKeysApartPerOwner() throws Exception {
        Store store = new Store(app, null, "PLAIN");
        store.save("installed", "pending", new InstallationTracker(app));
        store.save("installed", "other", new Object());

        // A fresh Store and a different tracker instance still find the tracker's value, and the
        // Object owner's save under the same key did not overwrite it.
        assertEquals("pending", new Store(app, null, "PLAIN").get("installed", new InstallationTracker(app)));
        // The Object owner only ever saved installed, so intent under it is null.
        assertNull(store.get("intent", new Object()));
    }
}
