/*
 * Callback that receives the index of a selected banner item.
 */
package com.belraren.mobile.widgets.banner;

public interface OnBannerIndexListener {

    void onIndexSelected(int index);
}
