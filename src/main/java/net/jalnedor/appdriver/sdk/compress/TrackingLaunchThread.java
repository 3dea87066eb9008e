/*
 * Background thread that replays stored tracking records. For each file it parses the JSON and
 * picks a TrackingEvent constructor by tracking_mode and advertisement_type. It executes each
 * event that is neither skipped nor done, and carries forward the last non-null url produced.
 * After all files are read it posts a BrowserLaunchTask to the handler, so the browser intent is
 * started on the handler's thread.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingLaunchThread extends Thread
{
    Context context;
    private List<File> trackingFiles;
    private Handler handler;

    public TrackingLaunchThread(List<File> trackingFiles, Context context, Handler handler)
    {
        this.trackingFiles = trackingFiles;
        this.context = context;
        this.handler = handler;
    }

    public final void run()
    {
        String browserUrl = null;
        Iterator<File> iterator = trackingFiles.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            // Only the file name is passed to TrackerUtils; files it cannot read (null) are
            // skipped.
            String fileContents = TrackerUtils.readFileContents(iterator.next().getName());
            if (fileContents == null)
            {
                continue;
            }
            try
            {
                JSONObject jsonobject = new JSONObject(fileContents);
                int mode = jsonobject.getInt("tracking_mode");
                String advertisement = jsonobject.getString("ADVERTISEMENT".toLowerCase(Locale.US));
                int type = jsonobject.getInt("advertisement_type");
                TrackingEvent trackingevent = null;
                // Mode 1: type 1 builds a purchase event from the transaction, price and quantity
                // fields tagged "commodity"; every other type uses only the advertisement.
                if (mode == 1)
                {
                    switch (type)
                    {
                    default:
                        trackingevent = new TrackingEvent(mode, advertisement);
                        break;

                    case 1:
                        trackingevent = new TrackingEvent(mode, type, jsonobject.getString("transaction"), jsonobject.getString("production"), jsonobject.getInt("price"), jsonobject.getInt("quantity"), jsonobject.getString("price_currency"), "commodity", jsonobject.getString("date"));
                        break;
                    }
                    // Hands the event the url produced by earlier files in this run; for the first
                    // file this is null.
                    trackingevent.launchUrl = browserUrl;
                } else
                if (mode == 2)
                {
                    // Every mode-2 record is skipped when the environment is "sandbox".
                    if(TrackerUtils.getEnvironment().equals("sandbox")) {
                        TrackerUtils.logDebug("AppDriverTracker", "GYRO don't support sandbox");
                        continue;
                    }
                    switch (type)
                    {
                    case 2:
                    case 1:
                        trackingevent = new TrackingEvent(mode, type, advertisement);
                        break;

                    case 3:
                        trackingevent = new TrackingEvent(mode, type, jsonobject.getString("transaction"), jsonobject.getString("production"), jsonobject.getInt("price"), jsonobject.getInt("quantity"), jsonobject.getString("price_currency"), "commodity", jsonobject.getString("date"));
                        break;

                    // Unlisted mode-2 types get the bare mode-only event, which also receives the
                    // url carried so far.
                    default:
                        trackingevent = new TrackingEvent(2);
                        trackingevent.launchUrl = browserUrl;
                        break;
                    }
                }
                // Unknown modes, skipped and already-done events are not executed again and do not
                // change browserUrl.
                if (trackingevent == null || trackingevent.isSkipped())
                {
                    continue;
                }
                if (trackingevent.isDone())
                {
                    continue;
                }
                // Example: file A yields url X and file B yields none, so X is opened; if B yields
                // Y, then Y replaces X.
                trackingevent.execute();
                if (trackingevent.url != null)
                {
                    browserUrl = trackingevent.url;
                }
            }
            catch (JSONException jsonexception)
            {
                TrackerUtils.logError("AppDriverTracker", "falied to parse json", jsonexception);
            }
        } while (true);
        // Nothing is launched when no event produced a url or no context was given.
        if (browserUrl != null && context != null)
        {
            TrackerUtils.logInfo("AppDriverTracker", "launch browser:" + browserUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            // Needed to start an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            handler.post(new BrowserLaunchTask(this, intent));
        }
    }
}
