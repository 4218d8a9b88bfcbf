/*
 * Club details with int and boolean fields for the current user's standing, plus helpers that turn
 * those fields into booleans. isUserClubMember builds on isUserClubOwner and isUserClubAdmin.
 * toSubmitInfo copies the editable fields into a ClubSubmitInfo. This class and its nested Owner
 * and Member types are Serializable with fixed version ids.
 */
package com.belraren.mobile.model.club;

import java.io.Serializable;
import java.util.List;

public class ClubInfo implements Serializable {
    private static final long serialVersionUID = 892224838755889154L;
    public String club_id;
    /**
     * type starts at UNSELECTED (-1), so if it is never set, isPrivateClub and isPublicClub both
     * return false.
     */
    @ClubType
    public int type = ClubType.UNSELECTED;
    public String nick_name;
    public String avatar;
    public String title;
    public String description;

    /**
     * 审核状态
     *  @see ClubReviewStatus
     */
    @ClubReviewStatus
    public int review_status;

    public List<String> tags;
    public List<String> categories;
    public List<String> categoryIds;
    public int status;
    public Owner owner;

    public List<Member> staff;
    public List<Member> show_members;
    /**
     * is_owner and is_staff are ints tested against 1; any other value, such as 0 or 2, counts as
     * false.
     */
    public int is_owner;
    public boolean joined;
    public int is_staff;
    public int deleted;
    public String create_time;
    public String update_time;
    public int member_count;
    public int auto_verify;
    public String cover;

    /**
     * 是否为私密群组
     */
    public boolean isPrivateClub() {
        return this.type == ClubType.PRIVATE;
    }

    /**
     * 是否为公开群组
     */
    public boolean isPublicClub() {
        return this.type == ClubType.PUBLIC;
    }

    /**
     * 当前用户是否为群组管理员
     */
    public boolean isUserClubAdmin() {
        return this.is_staff == 1;
    }

    /**
     * 当前用户是否为群组成员
     */
    public boolean isUserClubMember() {
        // Counts only plain members: for example, joined true with is_staff 1 returns false, and
        // joined false always returns false.
        return joined && !isUserClubOwner() && !isUserClubAdmin();
    }

    /**
     * 当前用户是否为群主
     */
    public boolean isUserClubOwner() {
        return this.is_owner == 1;
    }

    /**
     * Fills all seven ClubSubmitInfo fields. The list fields are assigned by reference, so changes
     * to the returned lists also change this ClubInfo.
     */
    public ClubSubmitInfo toSubmitInfo() {
        ClubSubmitInfo submitInfo = new ClubSubmitInfo();
        submitInfo.title = this.title;
        submitInfo.description = this.description;
        submitInfo.categories = this.categories;
        submitInfo.categoryIds = this.categoryIds;
        submitInfo.tags = this.tags;

        submitInfo.type = this.type;
        submitInfo.auto_verify = this.auto_verify;
        return submitInfo;
    }

    /**
     * Owner summary with id, nick name and avatar, Serializable so it can travel with ClubInfo.
     */
    public static class Owner implements Serializable {
        private static final long serialVersionUID = 7386324965652102538L;
        public String user_id;
        public String nick_name;
        public String avatar;
    }

    /**
     * Member summary with only id and avatar; the staff and show_members lists use it.
     */
    public static class Member implements Serializable {
        private static final long serialVersionUID = -6405240510312140260L;
        public String user_id;
        public String avatar;
    }

}
