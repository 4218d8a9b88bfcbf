/*
 * Callback the create-club row fires when tapped; MineClubAdapter implements it.
 */
package com.belraren.mobile.ui.club.mine;

public interface CreateClubListener {
    void onCreateClick();
}
