/*
 * Adds a typed data payload to the code and message envelope.
 */
package com.belraren.library.http.response;

public class GeneralResponse<T> extends BaseResponse {
    public T data;
}
