// Replacement for Firestore's CollectionReference: a path in the in-memory store.
package com.google.firebase.firestore;

/**
 * document() throws on any slash, where Firestore accepts even-segment relative paths.
 */
public class CollectionReference {
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public DocumentReference document(String id) {
        if (id == null || id.isEmpty() || id.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + id);
        }
        return new DocumentReference(db, path + "/" + id);
    }
}
