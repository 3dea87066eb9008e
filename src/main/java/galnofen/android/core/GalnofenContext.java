/*
 * Wraps the Android Context and answers the SDK's questions about the app and the device. Package
 * name and version come from the package manager, hardware and OS fields from Build, and the
 * screen size from the display metrics. It also reads the app's manifest meta-data and holds the
 * one DeviceId it creates. Meta-data is read anew on every call to getExtraApiParams or
 * getServerLocation, so nothing is cached.
 */
package galnofen.android.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import galnofen.android.util.Logger;

/**
 * The SDK's view of the app and the device it runs on.
 */
public class GalnofenContext {
    private static final Logger log = new Logger(GalnofenContext.class);
    private final Context context;
    private final DeviceId deviceId;

    public GalnofenContext(Context context) {
        this.context = context;
        // DeviceId only stores this reference, so it may be built while the constructor is still
        // running.
        this.deviceId = new DeviceId(this);
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getPackageVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public int getPackageVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 stands for an unknown version when the package info can't be found.
        return info == null ? 0 : info.versionCode;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getProduct() {
        return Build.PRODUCT;
    }

    public String getOSCodename() {
        return Build.VERSION.CODENAME;
    }

    public String getOSRelease() {
        return Build.VERSION.RELEASE;
    }

    public String getBuildId() {
        return Build.ID;
    }

    public String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public String getDeviceScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels of the current display, width first: 1080 wide and 1920 high gives "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    // the app's extra header params, a JSON string, or null
    public String getExtraApiParams() {
        return getMetaData(Constants.METADATA.KEY_EXTRA_API_PARAMS);
    }

    public String getServerLocation() {
        String location = getMetaData(Constants.METADATA.KEY_SERVER_LOCATION);
        // Without the meta-data entry, the built-in default location from Constants is used.
        return location == null ? Constants.API.HTTP.SERVER_LOCATION : location;
    }

    private String getMetaData(String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Null when the app has no meta-data at all, or when the key is missing or not a
            // string.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            log.d(e);
            return null;
        }
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            log.d(e);
            return null;
        }
    }
}
