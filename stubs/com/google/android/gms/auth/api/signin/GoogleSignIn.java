// Stand-in for Google Sign-In's GoogleSignIn (a sign-in service that can't be had here): the
// sign-in screen's result intent carries the account under EXTRA_ACCOUNT; without one the sign-in
// failed. It remembers the accounts it signed in, by ID token, as Google's servers would.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    static final Map<String, GoogleSignInAccount> signedInAccounts = new HashMap<>();

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        signedInAccounts.put(account.getIdToken(), account);
        return Tasks.forResult(account);
    }

    /** The account that an ID token stands for, or null: what Firebase asks Google's servers. */
    public static GoogleSignInAccount accountForIdToken(String idToken) {
        return signedInAccounts.get(idToken);
    }
}
