package galnofen.android.core.api;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.Constants;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * this class is used by {@link galnofen.android.core.api.Api Api} to generate the apiHeader
 * json <b>which a default copy is shared with all</b> {@link galnofen.android.core.api.Api Api}
 * object</p>
 *
 * <p>
 * lastly, when the user adds extra params to galnofen.extraApiParams,
 * the extra params will be merged in apiHeaderCache </p>
 *
 *
 */
public class ApiHeader {
    private static final Logger log = new Logger(ApiHeader.class);
    /**
     * Static, so one cached header string is shared by every ApiHeader; set() on any instance
     * changes what get() returns for all of them.
     */
    private static AtomicReference<String> apiHeaderCache = new AtomicReference<String>();
    private static AtomicReference<JSONObject> extraApiHeaderParams = new AtomicReference<JSONObject>();
    private GalnofenContext context;
    /**
     * <p>
     * Create from {@link galnofen.android.core.GalnofenContext context}</p>
     *
     * @param env programatical environment
     */
    public ApiHeader(GalnofenContext env){
        this.context = env;
		/*
         *  if the list value is null , first retrieve the app's extra params from env
		 */
        if (extraApiHeaderParams.get() == null && env.getExtraApiParams() != null){
            try {
                String jsonString = env.getExtraApiParams();
                extraApiHeaderParams.set(new JSONObject(jsonString));
            } catch (JSONException e) {
                log.d(e);
            }
        }
        /*
         * if list has not been initialized
         */
        if (extraApiHeaderParams.get() == null){
            // Start with an empty object so the openUdid step below has something to write into.
            extraApiHeaderParams.set(new JSONObject());
        }

        /*
         * if there is openudid in deviceid
         */
        String openudid = env.getDeviceId().getOpenUdid();
        if (openudid != null) {
            JSONObject json = extraApiHeaderParams.get();
            JSONObject openudidjson = new JSONObject();
            try {
                openudidjson.putOpt("openUdid", openudid);
                // Overwrites any existing "user" entry in the shared extra params with an object
                // holding only openUdid.
                json.put("user", openudidjson);
            } catch (JSONException e) {
                log.e(e);
            }
        }
    }

    /**
     * <p>
     * Create from {@link java.lang.String String}</p>
     *
     * @param headerString valid {@link java.lang.String String}
     */
    protected ApiHeader(String headerString){
        set(headerString);
    }

    /**
     * <p>
     * Create from {@link org.json.JSONObject JSONObject}</p>
     *
     * @param headerJson valid {@link org.json.JSONObject JSONObject}
     */
    protected ApiHeader(JSONObject headerJson){
        set(headerJson);
    }

    /**
     * <p>
     * cache api header in memory</p>
     *
     */
    public void cache(String headerString){
        apiHeaderCache.set(headerString);
    }

    public Map<String, Object> toMap() {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        if (context != null) {
            // Each nested map is an anonymous HashMap subclass that captures context; values are
            // read at call time, not at construction.
            map.put("app", new HashMap<String, Object>() {{
                put("packageName", context.getPackageName());
                put("ver", context.getPackageVersionName());
                put("verCode", context.getPackageVersionCode());
            }});
            map.put("device", new HashMap<String, Object>() {{
                put("manuf", context.getDeviceManufacturer());
                put("model", context.getDeviceModel());
                put("product", context.getProduct());
                put("osName", context.getOSCodename());
                put("osVer", context.getOSRelease());
                put("screenSize", context.getDeviceScreenSize());
                put("build", new HashMap<String, Object>() {{
                    put("id", context.getBuildId());
                    byte[] fingerPrint;
                    try {
                        // URL-safe, unwrapped Base64 so the fingerprint fits in JSON without line
                        // breaks.
                        fingerPrint = Base64.encode(context.getFingerprint().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                    }catch (NoClassDefFoundError e) {
                        // Fallback used when android.util.Base64 cannot be loaded at runtime.
                        fingerPrint = util.Base64.encodeToByte(context.getFingerprint().getBytes(),false);

                    }
                    put("fingerprint", new String(fingerPrint));
                }});
            }});
            // The device id object goes under "user", which mergeWithExtra can later override with
            // the extra "user" entry.
            map.put("user", context.getDeviceId().getJson());
            map.put("agent", new HashMap<String, Object>() {{
                put("name", "galnofen");
                put("platform", "android");
                put("ver", Constants.SDK_VERSION);
            }});
        }
        return map;
    }

    public JSONObject toJson() throws JSONException{
        return JsonHelper.getJSON(toMap());
    }

    public JSONObject toJsonWithHeader() throws JSONException, GalnofenException {
        final JSONObject jsonObject = toJson();
        jsonObject.put("header", get());
        return jsonObject;
    }
    /**
     * <p>
     * get api header from cache</p>
     *
     * @return json body for executing api calls
     * @throws GalnofenException
     */
    public String get() throws GalnofenException{
        // Built lazily on first use and then reused; later changes to context or extra params are
        // not seen until the cache is reset with set() or cache().
        if (apiHeaderCache.get() == null) {
            try {
                this.set(mergeWithExtra(toJson()));
            } catch (JSONException e) {
                throw new GalnofenException(e);
            }

        }
        return apiHeaderCache.get();
    }

    /**
     * <p>
     * merge the header json object with extra app params</p>
     *
     * @param src original header json object
     * @return the header json object overriden with extra app params
     */
    private JSONObject mergeWithExtra(JSONObject src) {
        JSONObject extra = extraApiHeaderParams.get();
        // An empty extra object is skipped, so src is returned unchanged.
        if (extra != null && extra.length() > 0) {
            // only do merge when extra is not null
            JsonHelper.mergeJSONObject(src, extra);
        }
        return src;
    }

    /**
     * set the value of api header json
     *
     * @param jsonObject valid program json object
     */
    public void set(JSONObject jsonObject){
        set(jsonObject.toString());
    }

    public void set(String jsonString){
        apiHeaderCache.set(jsonString);
    }
}
