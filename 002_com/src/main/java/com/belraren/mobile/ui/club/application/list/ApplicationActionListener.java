/*
 * Callbacks raised when a row's pass or reject button is tapped, carrying that row's list index.
 */
package com.belraren.mobile.ui.club.application.list;

import com.belraren.mobile.model.club.ClubMember;

public interface  ApplicationActionListener {
    void onRejectClick(ClubMember member, int memberIndex);
    void onPassClick(ClubMember member, int memberIndex);
}
