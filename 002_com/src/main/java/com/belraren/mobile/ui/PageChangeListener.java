/*
 * Callback that receives the index of the newly selected pager page.
 */
package com.belraren.mobile.ui;

public interface PageChangeListener {
    void onPageChanged(int position);
}
