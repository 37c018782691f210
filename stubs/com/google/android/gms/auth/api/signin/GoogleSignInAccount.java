// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (sign-in service
// stand-in, Play services are not served here): the local account that signed in.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
