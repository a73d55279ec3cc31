// STAND-IN: the Facebook SDK's error type (Facebook SDK, a sign-in and share service, not rebuilt).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
