// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service that can't be had here): a
// credential signs in the Google account that its ID token stands for; any other fails.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Answered later on the main thread, as the real service answers over the network. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final GoogleSignInAccount account = GoogleSignIn.accountForIdToken(credential.idToken);
        final TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    result.setException(new IllegalArgumentException("The credential is not valid"));
                } else {
                    currentUser = new FirebaseUser(account);
                    result.setResult(new AuthResult() {
                    });
                }
            }
        });
        return result.getTask();
    }
}
