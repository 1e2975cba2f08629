// Stand-in for the Facebook SDK core (com.facebook:facebook-core).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
