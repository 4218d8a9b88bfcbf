package com.belraren.library.http.exception;

/**
 * Thrown by BaseResponse.validate (and passed to onFailure by the observers) for a server-side
 * failure: a response code from 500 to 599.
 */
public class ServerUnknownException extends Exception {
    private final int code;

    public ServerUnknownException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
