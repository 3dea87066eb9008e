/*
 * Takes the install referral broadcast and hands its intent to a new InstallationTracker, which
 * stores it for a later scheduled send; any failure, including creating the store, is only logged.
 */
package galnofen.android.integration.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galnofen.android.core.services.InstallationTracker;
import galnofen.android.util.Logger;

public class InstallationTrackingReceiver extends BroadcastReceiver {
    private static final Logger log = new Logger(InstallationTrackingReceiver.class);
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            log.i("Installation tracking receiver intent = %s", intent.toString());
            InstallationTracker tracker = new InstallationTracker(context);
            tracker.saveReferral(intent);
        }catch (Exception e){
            log.d(e);
        }
    }
}
