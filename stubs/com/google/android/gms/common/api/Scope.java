// Stand-in for com.google.android.gms.common.api.Scope (Play services are not served here): an
// OAuth scope name asked for at sign-in.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
