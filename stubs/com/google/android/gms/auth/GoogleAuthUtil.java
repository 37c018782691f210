// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (sign-in service stand-in, Play services
// are not served here). No OAuth exchange happens: the access token handed out is "local:" plus
// the account name, which the local Google Tasks stand-in (com.talvevo.stubs.tasksserver) uses to
// keep each account's task lists apart.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account selected");
        }
        return "local:" + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
