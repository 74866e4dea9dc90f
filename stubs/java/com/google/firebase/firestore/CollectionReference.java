/* Stand-in for Firestore's CollectionReference: reads and adds documents of one collection. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String name;

    CollectionReference(FirebaseFirestore firestore, String name) {
        this.firestore = firestore;
        this.name = name;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.call(FirebaseFirestore.BACKGROUND, () -> {
            synchronized (firestore) {
                List<DocumentSnapshot> snapshots = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> document : firestore.documents(name).entrySet()) {
                    snapshots.add(new DocumentSnapshot(document.getKey(), document.getValue()));
                }
                return new QuerySnapshot(snapshots);
            }
        });
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, name, id);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        // Ids here are 20 lowercase hex characters cut from a random UUID, while the real SDK's
        // automatic ids are 20 characters drawn from upper- and lower-case letters and digits.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        return Tasks.call(FirebaseFirestore.BACKGROUND, () -> {
            synchronized (firestore) {
                firestore.documents(name).put(id, new HashMap<>(data));
            }
            return document(id);
        });
    }
}
