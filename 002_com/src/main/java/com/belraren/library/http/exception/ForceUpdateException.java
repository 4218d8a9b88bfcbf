/*
 * Checked exception that carries a response code and message out of BaseResponse.validate when the
 * server returns ERROR_CODE; getCode() exposes the code.
 */
package com.belraren.library.http.exception;

public class ForceUpdateException extends Exception {
    /**
     * 强制更新code码
     */
    public final static int ERROR_CODE = 100013;

    private static final long serialVersionUID = 3273165421992675413L;

    private final int code;


    /**
     * super() gets the message, so getMessage() returns it.
     */
    public ForceUpdateException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
