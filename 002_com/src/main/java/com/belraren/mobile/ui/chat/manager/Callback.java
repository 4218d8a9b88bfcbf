/*
 * A generic async result: onSuccess delivers data and onError reports failure without details.
 */
package com.belraren.mobile.ui.chat.manager;

public interface Callback<T> {
    void onSuccess(T data);

    void onError();
}
