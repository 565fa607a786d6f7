// Stand-in for Firebase Auth's AuthCredential (a sign-in service that can't be had here): the
// Google ID token that a sign-in is asked for with.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
