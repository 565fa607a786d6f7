// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service that can't be had here): a
// credential signs in the Google account that its ID token stands for; any other fails.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.accountForIdToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new IllegalArgumentException("The credential is not valid"));
        }
        currentUser = new FirebaseUser(account);
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }
}
