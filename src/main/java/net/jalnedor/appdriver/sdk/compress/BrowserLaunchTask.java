package net.jalnedor.appdriver.sdk.compress;

import android.content.Intent;

/**
 * Starts the browser intent on the launching thread's context; posted to the thread's handler.
 */
final class BrowserLaunchTask implements Runnable {
    private final TrackingLaunchThread thread;
    private final Intent intent;

    BrowserLaunchTask(TrackingLaunchThread thread, Intent intent) {
        this.thread = thread;
        this.intent = intent;
    }

    public void run() {
        // From a non-Activity context, startActivity needs FLAG_ACTIVITY_NEW_TASK on the intent.
        thread.context.startActivity(intent);
    }
}
