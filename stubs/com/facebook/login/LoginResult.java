// Stand-in for the Facebook login SDK (com.facebook:facebook-login): a successful login.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken mAccessToken;
    private final Set<String> mGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        mAccessToken = accessToken;
        mGrantedPermissions = grantedPermissions;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return mGrantedPermissions;
    }
}
