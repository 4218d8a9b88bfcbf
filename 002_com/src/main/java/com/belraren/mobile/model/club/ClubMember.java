/*
 * Member or applicant entry with ids, profile, role, long timestamps and totals, and the inviter.
 * BlackListUser extends it.
 */
package com.belraren.mobile.model.club;

public class ClubMember {

    public String application_id;
    public String user_id;
    public String nick_name;
    public String avatar;

    /**
     * Takes ClubMemberRole codes, from CLUB_UNKNOWN at -1 to CLUB_BLACK_LIST at 4.
     */
    @ClubMemberRole
    public int member_role;

    public long create_time;
    public int adjudge_status;
    public long adjudge_time;
    public String memo;
    public long total_follower;
    public long total_recording;
    public long total_post;
    public String invite_by;
    /**
     * 是否正在处理中
     */
    public boolean isProcessing;

}
