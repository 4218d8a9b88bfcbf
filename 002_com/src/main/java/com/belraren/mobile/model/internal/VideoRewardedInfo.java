/*
 * Holds a reward message and an error message returned for a reward action.
 */
package com.belraren.mobile.model.internal;

public class VideoRewardedInfo {

    public String reward_message;
    public String error_message;

}
