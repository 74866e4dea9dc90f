package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** A store whose every collection read fails, as on a device that is offline or denied by the rules. */
class RefusingFirestore : FirebaseFirestore() {
    override fun collection(name: String) = object : CollectionReference(this, name) {
        // An already failed task, so listeners run at once, with no network wait.
        override fun get(): Task<QuerySnapshot> = Tasks.forException(Exception("PERMISSION_DENIED"))
    }
}
