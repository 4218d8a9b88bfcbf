package com.belraren.mobile.arch;

/**
 * A view that a presenter reports request errors to; method tells which request failed.
 */
public interface BaseView {

    void onError(int method, String message);
}
