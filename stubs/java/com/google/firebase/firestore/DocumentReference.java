/* Stand-in for Firestore's DocumentReference: one document of a collection, by id. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.call(FirebaseFirestore.BACKGROUND, () -> {
            synchronized (firestore) {
                return new DocumentSnapshot(id, firestore.documents(collection).get(id));
            }
        });
    }
}
