/*
 * Static helpers and shared state for the tracker. initialize must run once
 * TrackerConfig.appContext is set: it opens the preferences and reads the server url from manifest
 * meta-data, and TrackingEvent needs both before isDone or execute. testMode picks the environment
 * path segment. logMode gates debug and info logging, while errors are always logged.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

final class TrackerUtils {
    private static final String TAG = "AppDriverTracker";
    private static final String PREFERENCES_NAME = "appdriver_tracker";
    /** manifest meta-data key of the tracker server */
    static final String KEY_SERVER = "net.jalnedor.appdriver.sdk.server";
    /**
     * Null until initialize runs.
     */
    static SharedPreferences preferences;
    /**
     * Stays null when the meta-data or the key is missing; TrackingEvent.execute then logs an
     * error and sends nothing.
     */
    static String serverUrl;
    private static boolean testMode = false;
    private static boolean logMode = false;

    private TrackerUtils() {}

    static void initialize() {
        Context context = TrackerConfig.appContext;
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            serverUrl = metaData == null ? null : metaData.getString(KEY_SERVER);
        } catch (PackageManager.NameNotFoundException e) {
            logError(TAG, "no application info", e);
        }
    }

    /**
     * Null becomes "", otherwise surrounding spaces are cut, so " Op " gives "Op".
     */
    static String normalize(String operatorName) {
        return operatorName == null ? "" : operatorName.trim();
    }

    // null when the app may not read it
    static String getDeviceId(TelephonyManager tm) {
        try {
            // Throws SecurityException when the phone-state permission isn't granted.
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    static String formatDeviceId(String deviceId) {
        // Locale.US keeps lower-casing independent of the device language; "AB-12 cd" gives
        // "ab12cd".
        return deviceId == null ? "" : deviceId.toLowerCase(Locale.US).replace(" ", "").replace("-", "");
    }

    // the text of a file in the app's files folder, null when it can't be read
    static String readFileContents(String name) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(TrackerConfig.appContext.openFileInput(name), "UTF-8"));
            StringBuilder contents = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Each line gets a newline, so the text ends with one even if the file didn't.
                contents.append(line).append('\n');
            }
            reader.close();
            return contents.toString();
        } catch (IOException e) {
            logError(TAG, "failed to read " + name, e);
            return null;
        }
    }

    static void setTestMode(Boolean mode) {
        // A null Boolean counts as false.
        testMode = Boolean.TRUE.equals(mode);
    }

    static String getEnvironment() {
        return testMode ? "sandbox" : "production";
    }

    static void setLogMode(Boolean mode) {
        logMode = Boolean.TRUE.equals(mode);
    }

    static void logDebug(String tag, String msg) {
        if (logMode) {
            Log.d(tag, msg);
        }
    }

    static void logInfo(String tag, String msg) {
        if (logMode) {
            Log.i(tag, msg);
        }
    }

    static void logError(String tag, String msg, Throwable t) {
        // Unlike logDebug and logInfo, this is written whatever logMode is; t may be null.
        Log.e(tag, msg, t);
    }
}
