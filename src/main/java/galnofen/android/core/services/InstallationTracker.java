/*
 * Reports an install referral to the server once, through the "setInstallReferrer" API call. The
 * receiver calls saveReferral, which writes a "pending" status and the intent as a URI into a
 * plain Store. schedule starts a timer that calls send every 15 seconds. send forwards the intent
 * to each InstallReferralPlugin and then starts an API call that retries forever. apiSuccess marks
 * the status "done" and stops the timer. The static trying flag is shared by every instance,
 * including the short-lived ones the receiver creates, so a stored referral is not replaced while
 * a call is in flight.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

public class InstallationTracker implements ApiListener {
    private static final String KEY_INTENT = "intent";
    private static final String KEY_INSTALLED = "installed";
    /**
     * Milliseconds between timer runs of send, so 15 seconds.
     */
    private static final int period = 15000;
    private static final Logger log= new Logger(InstallationTracker.class);
    /**
     * Static, so every instance sees it. It is true from the moment a call is started until
     * apiSuccess or apiFailed clears it.
     */
    private static final AtomicBoolean trying = new AtomicBoolean(false);
    private AtomicReference<Store> store = new AtomicReference<Store>();
    private AtomicReference<Timer> timer = new AtomicReference<Timer>();
    public InstallationTracker(Context c) throws GalnofenException{
        this.store.set(new Store(c, null, "PLAIN"));
    }

    private void send(final GalnofenServices services, final PluginManager pluginManager) throws GalnofenException {
        // Rebuilds the store from the plugin context on each run, so the values written by the
        // receiver's own instance are read back here.
        store.set(new Store(pluginManager.getPluginContext().getGalnofenContext().getContext(), null, "PLAIN"));

        // Stops polling once nothing is left to report: the status is missing or "done", or the
        // stored intent cannot be parsed.
        if (!shouldReportServer() && timer.get() != null){
            invalidateTimer();
        }

        if (shouldReportServer()) {
            // The trying check stops a second infinite-retry call from starting while one is still
            // pending.
            if (hasReferral() && !trying.get()) {
                try {

                    Intent referral = getInstallRefererIntent();
                    try {
                        List<InstallReferralPlugin> plugins = pluginManager.getPlugins(InstallReferralPlugin.class);
                        for (InstallReferralPlugin p : plugins) {
                            // Each plugin is called in its own try block, so one failing plugin
                            // still lets the others and the server call run.
                            try {
                                log.i("Installation tracking sending to plugin = %s", p.getName());
                                p.onInstall(pluginManager.getPluginContext().getGalnofenContext().getContext(), referral);
                            } catch (Exception e) {
                                log.d(e);
                            }
                        }
                    } catch (Exception e) {
                        log.d(e.getMessage());
                    }


                    try{
                        Api a = services.getApiManager().Api().withMethod("setInstallReferrer").withListeners(this);
                        Bundle bundle = referral.getExtras();
                        // Only String extras become API params; Bundle.getString returns null for
                        // other value types, and those keys are dropped.
                        for (String key : bundle.keySet()) {
                            String val = null;
                            if (bundle.containsKey(key)) {
                                val = bundle.getString(key);
                            }
                            if (val != null) {
                                a.withParams(key, val);
                            }
                        }
                        // Retries every 20 seconds with no limit. The timer is therefore cancelled
                        // below, because the Api now owns the retrying.
                        a.withRetryInterval(20000L);
                        a.withInfiniteRetry();
                        a.execute();
                        trying.set(true);
                        invalidateTimer();
                        log.i("Sending Install Referral");
                    } catch (Exception e) {
                        log.w(e);
                    }
                } catch (Throwable t) {
                    log.w(t.toString());
                }
            }
        }
    }

    private void save(String key, String value) {
        store.get().save(key, value, this);
    }

    private String get(String key){
        String ret = null;
        try {
            ret = (String) store.get().get(key, this);
        } catch (GalnofenException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Ignored while a call is in flight. Otherwise it overwrites any earlier "done" with
     * "pending", so a newly received referral is reported again.
     */
    public void saveReferral(Intent referral){
        if (!trying.get()) {
            save(KEY_INSTALLED, "pending");
            save(KEY_INTENT, referral.toURI());
        }
    }

    /**
     * Parses the URI string that saveReferral stored with toURI; a missing value raises
     * GalnofenException instead.
     */
    private Intent getInstallRefererIntent() throws URISyntaxException, GalnofenException {
        String i = get(KEY_INTENT);
        if (i == null){
            throw new GalnofenException("Installation tracking intent error");
        }
        return Intent.getIntent(i);
    }

    private boolean hasReferral() {
        return get(KEY_INTENT) != null;
    }

    /**
     * Example: status "pending" with a parseable stored intent gives true; status "done", or no
     * intent, gives false.
     */
    private boolean shouldReportServer() {
        String status = get(KEY_INSTALLED);
        Intent i = null;

        try {
            i = getInstallRefererIntent();
        }catch (Exception e){

        }

        return (status != null && !status.equals("done") && i != null);
    }

    @Override
    public void apiSuccess(Api api) {
        log.i("Installation tracking sent. %s", api.getApiResponse().getParams().toString());
        save(KEY_INSTALLED, "done");
        trying.set(false);
        invalidateTimer();
    }

    @Override
    public void apiFailed(Api api, List<GalnofenException> errors) {
        trying.set(false);
    }

    public void schedule(final GalnofenServices services, final PluginManager pluginManager){
        // Does nothing while a timer exists, so repeated calls never stack timers; invalidateTimer
        // clears the slot so schedule can start one again.
        if (timer.get() == null) {

            Timer t = new Timer("installReferral");
            timer.set(t);

            final InstallationTracker tracker = this;

            t.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            tracker.send(services, pluginManager);
                        } catch (GalnofenException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1, period);

        }
    }

    public void invalidateTimer() {
        if (timer.get() != null) {
            timer.get().cancel();
            timer.set(null);
        }

    }
}
