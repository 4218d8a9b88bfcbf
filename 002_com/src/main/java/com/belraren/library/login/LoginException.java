package com.belraren.library.login;

/**
 * A business failure reported by the server: any non-zero response code that is neither a server
 * error (5xx) nor a forced update. The message is the server's text, shown to the user as it is.
 */
public class LoginException extends Exception {
    public final int mCode;

    public LoginException(int code, String message) {
        super(message);
        this.mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
