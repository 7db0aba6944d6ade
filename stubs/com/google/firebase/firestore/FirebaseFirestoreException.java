// Replacement for Firestore's FirebaseFirestoreException: a failure of the in-memory store with its status code.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /** Status codes, numbered as gRPC numbers them. */
    public enum Code {
        OK(0), INVALID_ARGUMENT(3), NOT_FOUND(5);

        private final int value;

        Code(int value) { this.value = value; }

        public int value() { return value; }
    }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() { return code; }
}
