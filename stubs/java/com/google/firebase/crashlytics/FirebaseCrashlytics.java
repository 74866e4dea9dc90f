/* Stand-in for Firebase Crashlytics (not served here): records exceptions in the log. */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Only logs here; the real SDK reports it to Crashlytics as a non-fatal.
        Log.e("FirebaseCrashlytics", "recorded exception", throwable);
    }
}
