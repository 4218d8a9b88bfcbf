/*
 * Callback through which the banner adapter reports a tap on an item.
 */
package com.belraren.mobile.widgets.banner;

public interface OnBannerClickListener {
    /**
     * 点击事件回调，index从0开始
     */
    void onClick(int index);
}
