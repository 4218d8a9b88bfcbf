/*
 * Two source-only codes, REVIEW at 0 and AUTO at 1, for how joining a club is checked.
 */
package com.belraren.mobile.model.club;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 入俱乐部验证类型
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ClubVerify {

    int REVIEW = 0;

    int AUTO = 1;

}
