/*
 * Builds one API command with chained with-calls, then execute runs it on a new thread. On that
 * thread, call loops over post, which POSTs a JSON body of header and params and parses the JSON
 * answer. The loop ends when a post succeeds, when the tries run out, or when the wait between
 * tries is interrupted. Listeners then get apiSuccess after the response is stored, or apiFailed
 * with a copy of the recent errors. Set method, params and listeners before execute, because the
 * worker thread reads them.
 */
package galnofen.android.core.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import galnofen.android.core.Constants;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * One API command: POSTs the {@link galnofen.android.core.api.ApiHeader ApiHeader} and params
 * on a thread of its own, retried after errors; the listeners get the outcome.</p>
 */
public class Api {
    private static final Logger log = new Logger(Api.class);
    private final GalnofenContext context;
    private final JSONObject params = new JSONObject();
    private final List<ApiListener> listeners = new ArrayList<ApiListener>();
    /**
     * Errors of this call's failed tries, oldest first, trimmed to MAX_ERROR_HISTORY entries.
     */
    private final LinkedList<GalnofenException> errors = new LinkedList<GalnofenException>();
    private String method;
    private long retryInterval = Constants.API.HTTP.DEFAULT_RETRY_INTERVAL_MILLIS;
    private boolean infiniteRetry = false;
    /**
     * Volatile because the worker thread writes it and other threads read it through
     * getApiResponse; it stays null until a post succeeds.
     */
    private volatile ApiResponse apiResponse;

    Api(GalnofenContext context) {
        this.context = context;
    }

    public Api withMethod(String method) {
        this.method = method;
        return this;
    }

    public Api withParams(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            log.d(e);
        }
        return this;
    }

    public Api withListeners(ApiListener... apiListeners) {
        listeners.addAll(Arrays.asList(apiListeners));
        return this;
    }

    public Api withRetryInterval(long millis) {
        this.retryInterval = millis;
        return this;
    }

    public Api withInfiniteRetry() {
        this.infiniteRetry = true;
        return this;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }

    /**
     * Returns at once; the call is made on a thread of its own.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                call();
            }
        }, "api-" + method).start();
    }

    private void call() {
        // Try budget: each failed try lowers it by DEFAULT_RETRY_DECREMENT unless infiniteRetry is
        // set. With a start of 3 and a step of 1, tries end after the third failure.
        int times = Constants.API.HTTP.DEFAULT_RETRY_TIMES;
        while (true) {
            try {
                apiResponse = new ApiResponse(post());
                for (ApiListener listener : listeners) {
                    // Listeners run on the worker thread after apiResponse is set, so they can
                    // read it through the Api.
                    listener.apiSuccess(this);
                }
                return;
            } catch (GalnofenException e) {
                log.w(e);
                errors.add(e);
                // Drops the oldest error so only the most recent ones are kept.
                if (errors.size() > Constants.API.HTTP.MAX_ERROR_HISTORY) {
                    errors.removeFirst();
                }
            }
            // With infiniteRetry, the loop ends only on success or an interrupt.
            if (!infiniteRetry) {
                times -= Constants.API.HTTP.DEFAULT_RETRY_DECREMENT;
                if (times <= 0) {
                    break;
                }
            }
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                // An interrupt during the wait stops retrying and reports failure with the errors
                // so far.
                break;
            }
        }
        for (ApiListener listener : listeners) {
            listener.apiFailed(this, new ArrayList<GalnofenException>(errors));
        }
    }

    // anything but HTTP 200 with a JSON body is an error
    private JSONObject post() throws GalnofenException {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            // The body has the form {"header": ..., "params": ...}. The header string from
            // ApiHeader is parsed back into an object so it nests instead of being sent as a
            // quoted string.
            body.put("header", new JSONObject(new ApiHeader(context).get()));
            body.put("params", params);
            // Location and method are joined as plain text, so "/api/" and "command" give
            // ".../api/command"; the location needs its own trailing slash.
            connection = (HttpURLConnection) new URL(context.getServerLocation() + method).openConnection();
            connection.setConnectTimeout(Constants.API.HTTP.CONN_TIMEOUT_MILLIS);
            connection.setReadTimeout(Constants.API.HTTP.SOCK_TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // The catch below doesn't take this exception; it passes through after finally
                // disconnects.
                throw new GalnofenException(method + " answered HTTP " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Line breaks are put back between lines, and JSON parsing ignores them.
                answer.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(answer.toString());
        } catch (IOException | JSONException e) {
            throw new GalnofenException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
