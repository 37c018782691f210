// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (sign-in service stand-in,
// Play services are not served here). The signed-in account is kept in the app's preferences;
// its name is the system property "gms.account", or "user@localhost".
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private static final String PREFS = "gms_signin";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("account", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    static void signIn(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("account", System.getProperty("gms.account", "user@localhost")).commit();
    }
}
