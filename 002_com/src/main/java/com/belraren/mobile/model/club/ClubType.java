/*
 * Source-only club kinds. ClubInfo starts type at UNSELECTED (-1), and its helpers test PUBLIC (0)
 * and PRIVATE (2).
 */
package com.belraren.mobile.model.club;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 俱乐部类型
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ClubType {

    int PUBLIC = 0;

    int NON_PUBLIC = 1;

    int PRIVATE = 2;

    /**
     * 未设置
     */
    int UNSELECTED = -1;

}
