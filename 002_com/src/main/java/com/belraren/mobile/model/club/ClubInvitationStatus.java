/*
 * Source-only invitation states from NONE at 0 to PROCESSING at 3; RecommendClubMember tags
 * invitation_status with them.
 */
package com.belraren.mobile.model.club;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ClubInvitationStatus {

    // 未邀请
    int NONE = 0;

    // 待批准
    int PENDING = 1;

    // 已邀请
    int INVITED = 2;

    // 处理中
    int PROCESSING = 3;

}
