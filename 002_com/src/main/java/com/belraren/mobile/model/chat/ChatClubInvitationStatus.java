/*
 * Source-retained int constants, so they serve only as compile-time markers; the values run from
 * EXPIRED at -2 to LOADING at 2.
 */
package com.belraren.mobile.model.chat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 邀请状态：(未加群组情况下 ) 未接受-1 已接受1，正在处理2, 加群组后 未加入0
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ChatClubInvitationStatus {
    int NONE = 0;
    int DECLINED = -1;
    int ACCEPTED = 1;
    int LOADING = 2;
    int EXPIRED = -2;
}
