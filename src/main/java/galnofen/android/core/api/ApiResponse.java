package galnofen.android.core.api;

import org.json.JSONObject;

public class ApiResponse {
    private final JSONObject body;

    ApiResponse(JSONObject body) {
        this.body = body;
    }

    /**
     * @return the answer's "params" object, an empty one when it has none
     */
    public JSONObject getParams() {
        // optJSONObject gives null for a missing or non-object value, so callers never get null.
        JSONObject params = body.optJSONObject("params");
        return params == null ? new JSONObject() : params;
    }
}
