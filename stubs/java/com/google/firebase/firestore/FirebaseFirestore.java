/*
 * Stand-in for Cloud Firestore (not served here). Collections live in memory: each is loaded once
 * from stubs/data/firestore/<name>.json (document id -> fields) when present, and documents added
 * at run time are kept while the app runs.
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Tasks complete on this thread; their listeners then run on the main thread. */
    static final Executor BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "firestore-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        // Works without FirebaseApp.initializeApp here, unlike the real getInstance, which throws
        // if the default app is not initialized.
        return INSTANCE;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    /** The documents of a collection, ordered by document id. */
    synchronized TreeMap<String, Map<String, Object>> documents(String name) {
        TreeMap<String, Map<String, Object>> documents = collections.get(name);
        if (documents == null) {
            documents = new TreeMap<>();
            InputStream data = FirebaseFirestore.class.getClassLoader()
                    .getResourceAsStream("stubs/firestore/" + name + ".json");
            if (data != null) {
                Map<String, Map<String, Object>> loaded = new Gson().fromJson(
                        new InputStreamReader(data, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, Map<String, Object>>>() { }.getType());
                documents.putAll(loaded);
            }
            collections.put(name, documents);
        }
        return documents;
    }
}
