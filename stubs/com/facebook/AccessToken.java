// Stand-in for the Facebook SDK core (com.facebook:facebook-core): the signed-in user's token. No one
// can sign in with the stand-in, so there is no current token.
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrent;

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }
}
