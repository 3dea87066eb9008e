/*
 * Supplies the device ids that go into the API header's user part. getJson reads the Android id
 * from the system settings. getOpenUdid returns a random UUID that is made on first use and saved
 * in the plain Store, so later calls and other DeviceId objects get the same value.
 */
package galnofen.android.core;

import android.provider.Settings;

import java.util.UUID;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.services.Store;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ids of the device that the API header sends as its user.
 */
public class DeviceId {
    private static final Logger log = new Logger(DeviceId.class);
    private static final String KEY_OPEN_UDID = "openUdid";
    private final GalnofenContext context;

    DeviceId(GalnofenContext context) {
        this.context = context;
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            // Settings.Secure.getString can return null, and org.json's put with a null value
            // drops the key, so the object is then empty.
            json.put("androidId", Settings.Secure.getString(context.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            log.d(e);
        }
        return json;
    }

    // made once per install and kept in the Store
    public synchronized String getOpenUdid() {
        try {
            Store store = new Store(context.getContext(), null, "PLAIN");
            // DeviceId objects share the saved id because Store keys it by the owner's class name.
            String openUdid = (String) store.get(KEY_OPEN_UDID, this);
            if (openUdid == null) {
                openUdid = UUID.randomUUID().toString();
                store.save(KEY_OPEN_UDID, openUdid, this);
            }
            return openUdid;
        } catch (GalnofenException e) {
            log.w(e);
            // Callers get null when the Store throws, and no id is made then.
            return null;
        }
    }
}
