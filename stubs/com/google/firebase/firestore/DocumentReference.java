// Replacement for Firestore's DocumentReference: reads, writes and listens to one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * set() accepts only Maps and throws where Firestore would serialize a POJO.
 */
public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        source.setResult(db.snapshot(path));
        return source.getTask();
    }

    /** Overwrites the whole document. */
    public Task<Void> set(Object data) {
        return db.commit(Collections.singletonList(
                new FirebaseFirestore.Op(path, FirebaseFirestore.SET, FirebaseFirestore.asMap(data))));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return db.commit(Collections.singletonList(new FirebaseFirestore.Op(path,
                options == SetOptions.MERGE ? FirebaseFirestore.MERGE : FirebaseFirestore.SET,
                FirebaseFirestore.asMap(data))));
    }

    /** Sets one field; fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = new HashMap<>();
        // The name is stored as one literal key, where Firestore reads dots as nested field paths.
        data.put(field, value);
        return db.commit(Collections.singletonList(
                new FirebaseFirestore.Op(path, FirebaseFirestore.UPDATE, data)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(path, listener);
    }
}
