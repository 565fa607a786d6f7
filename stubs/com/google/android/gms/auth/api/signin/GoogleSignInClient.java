// Stand-in for Google Sign-In's GoogleSignInClient (a sign-in service that can't be had here):
// no sign-in screen is shown; the intent names it, and whoever answers returns the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccounts.clear();
        return Tasks.forResult(null);
    }
}
