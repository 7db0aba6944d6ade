// Replacement for Firestore's ListenerRegistration: remove() stops a snapshot listener of the in-memory store.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
