/*
 * Static setup for the tracker. initTracking records the mode, key and context, and initializes
 * TrackerUtils. It stores normalized network and SIM operator names and a formatted device id.
 * Unless setTrackingParams set a link first, it builds the deep link base from the scheme and host
 * of the app manifest's data element. The package-visible static fields are the shared state that
 * other classes in this package read.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.telephony.TelephonyManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class TrackerConfig {
    public static int trackingMode = 0;
    public static String trackingKey = "";
    public static Context appContext;
    static String networkOperator = "";
    static String simOperator = "";
    public static String deviceId = "";
    /**
     * Null means no link yet; initTracking fills it only when it is still null, so
     * setTrackingParams must run before initTracking for its link to be kept.
     */
    static String deepLinkBase = null;
    static int referralMode = 0;
    static String userKey;

    /**
     * Package-private and everything else is static, so callers outside the package use only the
     * static methods.
     */
    TrackerConfig() {}

    public static void setTrackingParams(int mode, String link) {
        referralMode = mode;
        deepLinkBase = link;
    }

    public static void initTracking(int mode, String key, Context context) {
        trackingMode = mode;
        trackingKey = key;
        appContext = context;
        // Runs before the telephony lookups below, which go through TrackerUtils.
        TrackerUtils.initialize();

        TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
        networkOperator = TrackerUtils.normalize(tm.getNetworkOperatorName());
        simOperator = TrackerUtils.normalize(tm.getSimOperatorName());
        deviceId = TrackerUtils.formatDeviceId(TrackerUtils.getDeviceId(tm));

        // derive the deep link base from the scheme and host of the manifest's <data> element
        if (deepLinkBase == null) {
            String host = null;
            String scheme = null;
            XmlResourceParser xmlResourceParser = null;
            try {
                // Opens the compiled manifest of the app's own package through its asset manager.
                Context targetContext = appContext.createPackageContext(appContext.getPackageName(), 0);
                xmlResourceParser = targetContext.getAssets().openXmlResourceParser("AndroidManifest.xml");
                // Visits every start tag. In each data element a later scheme or host overwrites
                // an earlier one, so across several data elements the last value seen for each
                // attribute wins.
                for (int e = xmlResourceParser.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = xmlResourceParser.next()) {
                    if (e == XmlResourceParser.START_TAG) {
                        if ("data".equals(xmlResourceParser.getName())) {
                            for (int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
                                if (xmlResourceParser.getAttributeName(i).equals("scheme")) {
                                    scheme = xmlResourceParser.getAttributeValue(i);
                                } else if (xmlResourceParser.getAttributeName(i).equals("host")) {
                                    host = xmlResourceParser.getAttributeValue(i);
                                }
                                TrackerUtils.logDebug("attr", xmlResourceParser.getAttributeName(i));
                                TrackerUtils.logDebug("attr", xmlResourceParser.getAttributeValue(i));
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            } catch (IOException e1) {
            } catch (XmlPullParserException e1) {
            } finally {
                if (xmlResourceParser != null) {
                    xmlResourceParser.close();
                }
            }
            if (scheme != null) {
                deepLinkBase = scheme + "://" + (host == null ? "undefined" : host) + "/";
            }
        }
    }

    public static void setTestMode(Boolean testMode) {
        TrackerUtils.setTestMode(testMode);
    }
    public static void setUserKey(String userKey) {
        TrackerConfig.userKey = userKey;
    }
    public static void setLogMode(Boolean logMode) {
        TrackerUtils.setLogMode(logMode);
    }
}
