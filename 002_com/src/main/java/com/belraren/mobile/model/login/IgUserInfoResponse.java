/*
 * Wraps a data object whose only field is a profile picture string, which it exposes through a
 * getter.
 */
package com.belraren.mobile.model.login;

public class IgUserInfoResponse {
    public UserIgUserInfo data;

    public static class UserIgUserInfo {
        public String profile_picture;

        public String getProfilePicture() {
            return profile_picture;
        }
    }
}
