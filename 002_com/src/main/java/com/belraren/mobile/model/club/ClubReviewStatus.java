/*
 * Review codes for ClubInfo.review_status, from NOT_SUBMITTED at -1 to REJECTED at 2.
 */
package com.belraren.mobile.model.club;

public @interface ClubReviewStatus {

    /**
     * 未提交
     */
    int NOT_SUBMITTED = -1;

    /**
     * 未审核
     */
    int NOT_REVIEWED = 0;

    /**
     * 审核通过
     */
    int APPROVED = 1;

    /**
     * 审核未通过
     */
    int REJECTED = 2;

}
