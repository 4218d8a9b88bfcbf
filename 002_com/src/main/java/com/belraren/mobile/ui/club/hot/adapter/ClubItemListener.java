/*
 * Callback a club row uses to report its clicked club id.
 */
package com.belraren.mobile.ui.club.hot.adapter;

public interface ClubItemListener {
    void onItemClick(String clubId);
}
