/*
 * Carries one public int, viewType, which a caller sets and reads as a row's layout type.
 */
package com.belraren.mobile.ui.recommend;

public class ViewTypeInfo {
    public int viewType;
}
