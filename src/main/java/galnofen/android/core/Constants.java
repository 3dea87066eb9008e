/*
 * Holds fixed settings for the SDK: its version string, the HTTP endpoint with timeout, retry and
 * gzip-size defaults, a log-level scale, the metadata key names and the boot intent action.
 */
package galnofen.android.core;

public class Constants {
    public static final String SDK_VERSION = "2.2.1";
    public static final class API {
        public static final class HTTP {
            public static final String SERVER_LOCATION = "https://galnofen.animoca.com/api/animoca/commands/";
            public static final int MAX_ERROR_HISTORY   = 3;
            public static final int CONN_TIMEOUT_MILLIS = 3000;
            public static final int SOCK_TIMEOUT_MILLIS = 5000;
            public static final int DEFAULT_RETRY_TIMES = 3;
            public static final int DEFAULT_RETRY_INTERVAL_MILLIS = 3000;
            public static final int DEFAULT_RETRY_DECREMENT = 1;
            public static final long DEFAULT_SYNC_MIN_GZIP_BYTES = 256;
        }
    }
    /**
     * Constants run from least to most verbose, so ordinal 0 is Error and ordinal 4 is Trace.
     */
    public enum LogLevel {
        Error,
        Warning,
        Info,
        Debug,
        Trace
    }

    /**
     * Each key is a plain string under the galnofen.android prefix; the values are the names
     * looked up, not settings themselves.
     */
    public static final class METADATA {
        public static final String KEY_APIKEY = "galnofen.android.apiKey";
        public static final String KEY_MODE = "galnofen.android.mode";
        public static final String KEY_CONF_CLASS = "galnofen.android.config.class";
        public static final String KEY_CONF = "galnofen.android.config";
        public static final String KEY_EXTRA_API_PARAMS = "galnofen.android.extraApiParams";
        public static final String KEY_SERVER_LOCATION = "galnofen.android.serverLocation";
    }
    public static final class INTENT  {
        public static final String ACTION_BOOT = "galnofen.android.core.intent.action.BOOT";
    }
}
