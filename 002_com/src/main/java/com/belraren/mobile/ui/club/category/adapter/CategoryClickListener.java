/*
 * Callback from category view holders to their adapter, carrying the tapped item's id and name.
 */
package com.belraren.mobile.ui.club.category.adapter;

public interface CategoryClickListener {
    void onItemClick(String id, String name);
}
