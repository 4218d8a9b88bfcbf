package com.belraren.mobile.defines;

/**
 * Hands one result back to the caller.
 */
public interface Callback<T> {
    void onResult(T result);
}
