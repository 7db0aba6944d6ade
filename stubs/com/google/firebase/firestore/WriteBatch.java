// Replacement for Firestore's WriteBatch: writes collected and applied whole by the in-memory store on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<FirebaseFirestore.Op> ops = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) { this.db = db; }

    public WriteBatch set(DocumentReference ref, Object data, SetOptions options) {
        ops.add(new FirebaseFirestore.Op(ref.path,
                options == SetOptions.MERGE ? FirebaseFirestore.MERGE : FirebaseFirestore.SET,
                FirebaseFirestore.asMap(data)));
        return this;
    }

    public Task<Void> commit() { return db.commit(new ArrayList<>(ops)); }
}
