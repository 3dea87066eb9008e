package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;

import galnofen.android.core.exception.GalnofenException;

/**
 * Key-value store in the app's SharedPreferences; each key is kept apart per owner's class.
 */
public class Store {
    private static final String DEFAULT_NAME = "galnofen";
    private static final String MODE_PLAIN = "PLAIN";
    private final SharedPreferences preferences;

    // name: the SharedPreferences file, the default one when null; mode "PLAIN" keeps values as they are
    public Store(Context context, String name, String mode) throws GalnofenException {
        // Only the exact string "PLAIN" passes; null or any other mode throws.
        if (!MODE_PLAIN.equals(mode)) {
            throw new GalnofenException("Unknown store mode " + mode);
        }
        // A null name selects the "galnofen" file.
        this.preferences = context.getSharedPreferences(name == null ? DEFAULT_NAME : name, Context.MODE_PRIVATE);
    }

    public void save(String key, String value, Object owner) {
        // commit writes before returning, so a get right after sees the value.
        preferences.edit().putString(ownKey(key, owner), value).commit();
    }

    public Object get(String key, Object owner) throws GalnofenException {
        return preferences.getString(ownKey(key, owner), null);
    }

    private static String ownKey(String key, Object owner) {
        // For example, DeviceId saving "openUdid" uses "galnofen.android.core.DeviceId/openUdid".
        return owner.getClass().getName() + "/" + key;
    }
}
