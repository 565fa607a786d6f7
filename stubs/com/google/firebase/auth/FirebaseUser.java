// Stand-in for Firebase Auth's FirebaseUser (a sign-in service that can't be had here): the user
// made from the Google account behind the credential.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class FirebaseUser {
    private final GoogleSignInAccount account;

    FirebaseUser(GoogleSignInAccount account) {
        this.account = account;
    }

    public String getEmail() {
        return account.getEmail();
    }

    public String getDisplayName() {
        return account.getDisplayName();
    }

    /** A Google account brings no phone number. */
    public String getPhoneNumber() {
        return null;
    }

    public Uri getPhotoUrl() {
        return account.getPhotoUrl();
    }
}
