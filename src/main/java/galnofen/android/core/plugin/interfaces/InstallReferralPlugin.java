package galnofen.android.core.plugin.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * A plug-in of the app's that gets the install referral intent before it is sent to the API.
 */
public interface InstallReferralPlugin {
    String getName();

    /**
     * context is the Android Context, not the GalnofenContext.
     */
    void onInstall(Context context, Intent referral);
}
