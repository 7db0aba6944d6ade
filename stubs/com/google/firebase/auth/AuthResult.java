// Stand-in for Firebase Auth's AuthResult: the (empty) result of a successful phone sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
