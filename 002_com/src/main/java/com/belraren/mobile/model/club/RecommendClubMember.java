/*
 * Invite candidate whose invitation_status holds a ClubInvitationStatus code.
 */
package com.belraren.mobile.model.club;

public class RecommendClubMember {

    public String user_id;
    public String nick_name;
    public String avatar;
    @ClubInvitationStatus
    // 邀请状态
    public int invitation_status;
}
