package com.belraren.mobile.defines;

/**
 * A call got a parameter it can't work with (e.g. a missing input file for the watermark).
 */
public class InvalidParameterException extends Exception {

    public InvalidParameterException(String message) {
        super(message);
    }
}
