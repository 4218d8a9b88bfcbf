/*
 * Login result bundling the user, admin permissions, token, and a first-login flag with its
 * message.
 */
package com.belraren.mobile.model.login;

import com.belraren.mobile.model.personal.UserInfo;

public class LoginData{
    public UserInfo.AdminPermission admin_permission;
    public UserInfo user;
    public String token;
    public boolean isFirstLogin;
    public String  firstLoginMessage;
}
