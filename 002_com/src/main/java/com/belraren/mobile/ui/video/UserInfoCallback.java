/*
 * Callback receiving a user's info once it has been loaded.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.personal.UserInfo;

public interface UserInfoCallback {
    void onUserInfoLoaded(UserInfo userInfo);

}
