// Replacement for Firestore's SetOptions: only merge(), which the app uses.
package com.google.firebase.firestore;

public final class SetOptions {
    static final SetOptions MERGE = new SetOptions();

    private SetOptions() {}

    public static SetOptions merge() { return MERGE; }
}
