/*
 * Carries the outcome of a rocket launch: a status code matching one of the STATUS constants, the
 * rockets left, and a thank-you text.
 */
package com.belraren.mobile.model.rocket;

public class RocketLaunchResult {
    public static final int STATUS_SUCCESS                       = 0;
    public static final int STATUS_PHONE_NOT_BIND                = 1;
    public static final int STATUS_NOT_TAIWAN_PHONE              = 2;
    public static final int STATUS_ROCKETS_NOT_SUFFICIENT        = 3;
    public static final int STATUS_AUTHOR_ALREADY_SENT_TODAY     = 4;
    public static final int STATUS_VIDEO_ALREADY_SENT            = 5;
    /**
     * Code 10 sits apart from the rest, and the status field's note lists only 0 to 5.
     */
    public static final int STATUS_ILLEGAL_ARGUMENT              = 10;

    public int status;              // 返回发射结果，0 为发射成功，1 为手机未绑定，
                                    // 2 为非台湾手机号，3 为火箭不足
                                    // 4 为已经给作者发过
                                    // 5 为已经给该作品发过

    public int remain;              // 剩余可用的火箭数量
    public String thx_string;       // 用户发送成功后收到的有趣文案
}
