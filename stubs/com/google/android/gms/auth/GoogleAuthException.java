// Stand-in for com.google.android.gms.auth.GoogleAuthException (Play services are not served
// here): the failure GoogleAuthUtil reports, as GoogleAccountCredential expects it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
