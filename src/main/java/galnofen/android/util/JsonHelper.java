/*
 * Turns maps into JSONObjects and deep-merges one JSONObject into another in place.
 */
package galnofen.android.util;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    private static final Logger log = new Logger(JsonHelper.class);

    // nested maps become nested objects
    public static JSONObject getJSON(Map<String, Object> map) {
        return new JSONObject(map);
    }

    // puts extra's entries into src, merging nested objects key by key; extra's values win
    public static void mergeJSONObject(JSONObject src, JSONObject extra) {
        Iterator<String> keys = extra.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = extra.opt(key);
            JSONObject nested = src.optJSONObject(key);
            try {
                // Only object-to-object pairs recurse, changing src's nested object in place;
                // arrays and scalars are replaced. Merging {"app":{"ver":"9.9"},"campaign":"c1"}
                // into {"app":{"name":"x"}} gives
                // {"app":{"name":"x","ver":"9.9"},"campaign":"c1"}.
                if (nested != null && value instanceof JSONObject) {
                    mergeJSONObject(nested, (JSONObject) value);
                } else {
                    src.put(key, value);
                }
            } catch (JSONException e) {
                log.d(e);
            }
        }
    }
}
