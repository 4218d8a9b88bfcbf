package com.belraren.mobile.defines;

/**
 * A screen part that may consume the back press; true means it did.
 */
public interface BackPressListener {
    boolean onBackPressed();
}
