// Stand-in for Firebase Auth phone sign-in (no real security): signInWithCredential succeeds only
// with the code that PhoneAuthProvider sent for the credential's verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String sent = credential == null || credential.verificationId == null
                ? null : PhoneAuthProvider.SENT.get(credential.verificationId);
        if (sent != null && sent.equals(credential.getSmsCode())) {
            source.setResult(new AuthResult() {});
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is invalid for this verification id."));
        }
        return source.getTask();
    }
}
