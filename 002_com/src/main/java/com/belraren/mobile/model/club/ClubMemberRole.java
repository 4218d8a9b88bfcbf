/*
 * Role codes from -1 to 4; with no @Retention declared, Java gives the annotation CLASS retention.
 */
package com.belraren.mobile.model.club;

public @interface ClubMemberRole {
    int CLUB_UNKNOWN = -1;
    // 群主
    int CLUB_OWNER = 1;
    // 管理员
    int CLUB_ADMIN = 2;
    // 成员
    int CLUB_MEMBER = 3;
    // 黑名单
    int CLUB_BLACK_LIST = 4;
}
