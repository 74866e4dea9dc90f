/*
 * Stand-in for Firebase Remote Config (not served here): one shared instance. The console's
 * parameters are the system properties "firebase.remoteConfig.<key>"; an unset one reads "", as the
 * real one answers for a missing key.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The parameters are read when asked for, so fetching and activating is done at once. */
    public Task<Boolean> fetchAndActivate() {
        // Always true; the real one can give false.
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        return System.getProperty("firebase.remoteConfig." + key, "");
    }
}
