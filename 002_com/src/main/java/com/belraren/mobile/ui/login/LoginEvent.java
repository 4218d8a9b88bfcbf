package com.belraren.mobile.ui.login;

/**
 * Posted on the EventBus when the user signs in (true) or out (false).
 */
public class LoginEvent {

    private final boolean login;

    public LoginEvent(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isLoggedIn() {
        return login;
    }

    public boolean isSuccess() {
        return login;
    }

    public boolean isLoginSuccess() {
        return login;
    }
}
