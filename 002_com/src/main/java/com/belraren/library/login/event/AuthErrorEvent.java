package com.belraren.library.login.event;

/**
 * Posted on EventBus when a request fails because the session is not authorised.
 */
public class AuthErrorEvent {
    public final int code;
    public final String message;

    public AuthErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
