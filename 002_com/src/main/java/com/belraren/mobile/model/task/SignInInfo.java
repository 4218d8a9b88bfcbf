/*
 * Sign-in reward: an image URL and an award whose amount is text.
 */
package com.belraren.mobile.model.task;

public class SignInInfo {
    public String img_url;
    public Award award;

    public static class Award {
        public int award_type;
        public String amount;
    }
}
