package com.bririfen.google.garfieldescapelite;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.util.Arrays;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.PluginContext;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.services.InstallationTracker;
import galnofen.android.util.Logger;
import net.jalnedor.appdriver.sdk.compress.TrackerConfig;
import net.jalnedor.appdriver.sdk.compress.TrackingLaunchThread;

/**
 * Stand-in for the game, an engine's program that is not part of this project: its launcher
 * activity starts the two SDKs the way the game does at launch, and no more.
 */
public class GameActivity extends Activity {
    private static final Logger log = new Logger(GameActivity.class);
    private static final String TRACKING_KEY = "stand-in-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalnofenContext galnofenContext = new GalnofenContext(getApplicationContext());
        GalnofenServices services = new GalnofenServices(galnofenContext);
        PluginManager pluginManager = new PluginManager(new PluginContext(galnofenContext));
        try {
            new InstallationTracker(this).schedule(services, pluginManager);
        } catch (GalnofenException e) {
            log.e(e);
        }
        TrackerConfig.initTracking(1, TRACKING_KEY, this);
        new TrackingLaunchThread(Arrays.asList(getFilesDir().listFiles()), this, new Handler()).start();
    }
}
