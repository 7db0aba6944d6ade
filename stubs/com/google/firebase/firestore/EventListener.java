// Replacement for Firestore's EventListener: the snapshot callback (value, error) of the in-memory store.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
