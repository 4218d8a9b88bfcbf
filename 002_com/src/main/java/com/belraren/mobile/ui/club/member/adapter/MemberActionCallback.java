/*
 * Callbacks for updating a club member with an action string, or for removing one, at a list
 * position.
 */
package com.belraren.mobile.ui.club.member.adapter;

import com.belraren.mobile.model.club.ClubMember;

public interface MemberActionCallback {
    void onUpdateMember(ClubMember member, String action, int position);

    void onRemoveMember(ClubMember member, int position);

}
