package com.belraren.mobile.defines;

/**
 * A component was used before its init call (e.g. the watermark editor before initEditor).
 */
public class NotInitializedException extends Exception {

    public NotInitializedException(String message) {
        super(message);
    }
}
