/* Stand-in for the Shutdown library (not served here): back twice within two seconds closes. */
package com.emmanuelkehinde.shutdown;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

public class Shutdown {
    private static final long INTERVAL_MS = 2000;
    private static long lastPress = -INTERVAL_MS;

    public static void now(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastPress < INTERVAL_MS) {
            lastPress = -INTERVAL_MS;
            activity.finish();
        } else {
            lastPress = now;
            Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
    }
}
