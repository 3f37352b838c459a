// Stand-in for the Facebook SDK's FacebookException (SDK not served): the error a Facebook callback gets.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
