/*
 * Runs an Api against a local HttpServer that answers 500 for the first "failures" requests and
 * 200 after that, then waits for the listener's outcome.
 */
package galnofen.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import galnofen.android.core.Constants;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.exception.GalnofenException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Counts requests across both calls, so the test resets it between them.
     */
    private final AtomicInteger attempts = new AtomicInteger();

    // "success", or the number of errors kept
    private String call(final int failures) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"params\":{}}".getBytes("UTF-8");
            // With failures at 1, request 1 gets 500 and request 2 gets 200.
            exchange.sendResponseHeaders(attempts.incrementAndGet() <= failures ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // The trailing slash makes method "command" land on "/command", which the "/" context
        // catches.
        metaData.putString(Constants.METADATA.KEY_SERVER_LOCATION, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        // One slot is enough because the Api calls each listener once; poll returns null after 20
        // seconds without an outcome.
        final BlockingQueue<String> outcome = new ArrayBlockingQueue<String>(1);
        // A 10 ms retry interval keeps the retries fast.
        new ApiManager(new GalnofenContext(app)).Api().withMethod("command").withRetryInterval(10).withListeners(new ApiListener() {
            public void apiSuccess(Api api) {
                outcome.add("success");
            }

            public void apiFailed(Api api, List<GalnofenException> errors) {
                outcome.add(String.valueOf(errors.size()));
            }
        }).execute();
        String result = outcome.poll(20, TimeUnit.SECONDS);
        server.stop(0);
        return result;
    }

    @Test
    public void errorsAreRetriedUntilTheAttemptsRunOut() throws Exception {
        String errors = call(Integer.MAX_VALUE);
        // Every request fails, so the number of tries must match the full DEFAULT_RETRY_TIMES
        // budget, and the kept errors must stay within the history cap.
        assertEquals(Constants.API.HTTP.DEFAULT_RETRY_TIMES, attempts.get());
        assertTrue(Integer.parseInt(errors) <= Constants.API.HTTP.MAX_ERROR_HISTORY);

        attempts.set(0);
        assertEquals("success", call(1));
        // One failure, then a success: two requests in all.
        assertEquals(2, attempts.get());
    }
}
