/*
 * Describes one tracker event as an ordered field map. execute adds the shared TrackerConfig
 * values and builds a GET request to the server url under the sandbox or production segment. Mode
 * 1 only stores that url for the browser; other modes send the request and mark the event done on
 * HTTP 200. The done flag lives in the tracker preferences under a key made from the fields.
 * Callers can check isSkipped and isDone first, and TrackerUtils.initialize must have run.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event of a tracking file. A mode-1 event is tracked by the browser, which opens its url; a
 * mode-2 event is sent from the device.
 */
public final class TrackingEvent {
    private static final String TAG = "AppDriverTracker";
    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * Set by the caller before execute; sent as launch_url when it is not null.
     */
    public String launchUrl;
    /**
     * Filled only by execute in mode 1.
     */
    public String url;
    private final int mode;
    /** the event's fields, sent under the names of the tracking file */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public TrackingEvent(int mode) {
        this(mode, 0, null);
    }

    public TrackingEvent(int mode, String advertisement) {
        this(mode, 0, advertisement);
    }

    public TrackingEvent(int mode, int type, String advertisement) {
        this.mode = mode;
        fields.put("tracking_mode", String.valueOf(mode));
        fields.put("advertisement_type", String.valueOf(type));
        // A null advertisement stays in the done key but is left out of the request.
        fields.put("advertisement", advertisement);
    }

    public TrackingEvent(int mode, int type, String transaction, String production, int price, int quantity, String currency, String category, String date) {
        this(mode, type, null);
        fields.put("transaction", transaction);
        fields.put("production", production);
        fields.put("price", String.valueOf(price));
        fields.put("quantity", String.valueOf(quantity));
        fields.put("price_currency", currency);
        fields.put("category", category);
        fields.put("date", date);
    }

    // true when tracking wasn't started in this event's mode
    public boolean isSkipped() {
        return mode != TrackerConfig.trackingMode;
    }

    // true once this event was executed, in this start or an earlier one
    public boolean isDone() {
        return TrackerUtils.preferences.getBoolean(doneKey(), false);
    }

    public void execute() {
        if (TrackerUtils.serverUrl == null) {
            TrackerUtils.logError(TAG, "no tracker server set under " + TrackerUtils.KEY_SERVER, null);
            return;
        }
        // A copy, so per-call values never enter fields and doneKey stays the same across calls.
        Map<String, String> params = new LinkedHashMap<String, String>(fields);
        params.put("tracking_key", TrackerConfig.trackingKey);
        params.put("device_id", TrackerConfig.deviceId);
        params.put("network_operator", TrackerConfig.networkOperator);
        params.put("sim_operator", TrackerConfig.simOperator);
        params.put("user_key", TrackerConfig.userKey);
        params.put("referral_mode", String.valueOf(TrackerConfig.referralMode));
        params.put("launch_url", launchUrl);
        if (mode == 1) {
            // the browser comes back to the app through its deep link
            params.put("return_url", TrackerConfig.deepLinkBase);
        }
        Uri.Builder request = Uri.parse(TrackerUtils.serverUrl).buildUpon().appendPath(TrackerUtils.getEnvironment());
        // Insertion order is kept, so event fields come first. Null values are dropped, and
        // appendQueryParameter URL-encodes the rest.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                request.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        if (mode == 1) {
            url = request.build().toString();
            // Marked done as soon as the url exists, before any browser opens it.
            setDone();
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The default request method, GET, is used; reading the status sends the request.
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status == HttpURLConnection.HTTP_OK) {
                setDone();
            } else {
                // Other statuses and IO errors leave the event not done, so a later execute sends
                // it again.
                TrackerUtils.logError(TAG, "tracking answered HTTP " + status, null);
            }
        } catch (IOException e) {
            TrackerUtils.logError(TAG, "failed to send tracking", e);
        }
    }

    private void setDone() {
        TrackerUtils.preferences.edit().putBoolean(doneKey(), true).commit();
    }

    private String doneKey() {
        // Map.toString gives, for example, "done:{tracking_mode=2, advertisement_type=0,
        // advertisement=null}"; events with equal fields in the same order share one flag.
        return "done:" + fields;
    }
}
