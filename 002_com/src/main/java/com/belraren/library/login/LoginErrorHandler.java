package com.belraren.library.login;

import com.belraren.library.login.event.AuthErrorEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Global handling of LoginException before the subscriber sees it: when the server says the
 * session is no longer authorised, an AuthErrorEvent is posted (BaseActivity then logs out and
 * opens the login screen).
 */
public class LoginErrorHandler {
    /**
     * The response code for a missing, expired or revoked token; the server's codes are in the
     * 1000xx range, like ForceUpdateException's 100013.
     */
    public static final int AUTH_ERROR_CODE = 100007;

    public static void handle(LoginException e) {
        if (e != null && e.getCode() == AUTH_ERROR_CODE) {
            EventBus.getDefault().post(new AuthErrorEvent(e.getCode(), e.getMessage()));
        }
    }
}
