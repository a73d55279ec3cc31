// STAND-IN: the Facebook SDK's AccessToken (Facebook SDK, a sign-in service, not rebuilt): the
// token the login stand-in grants, kept in memory as the current one.
package com.facebook;

import java.util.Set;

public class AccessToken {

    private static AccessToken current;
    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
