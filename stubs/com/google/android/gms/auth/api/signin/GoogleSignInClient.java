// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (sign-in service
// stand-in, Play services are not served here). No account service exists here: asking for the
// sign-in intent signs the local user in, and the intent is answered like any started activity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.signIn(context);
        return new Intent(ACTION_SIGN_IN);
    }
}
