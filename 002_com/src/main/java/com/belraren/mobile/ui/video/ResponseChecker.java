package com.belraren.mobile.ui.video;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.library.login.LoginErrorHandler;
import com.belraren.library.login.LoginException;

/**
 * Shared checks for Retrofit responses: a failed response is turned into its exception, and a
 * login failure is passed to LoginErrorHandler.
 */
public final class ResponseChecker {

    private ResponseChecker() {
    }

    /** Throws the exception that validate picks for a response whose code is not 0. */
    public static void checkResponse(GeneralResponse response) throws Exception {
        response.validate();
    }

    public static void validateResponse(GeneralResponse response) throws Exception {
        checkResponse(response);
    }

    /**
     * Returns true when the error is a LoginException, after handing it to LoginErrorHandler
     * (which reports a 401); other errors are left to the caller.
     */
    public static boolean handleLoginError(Throwable e) {
        if (e instanceof LoginException) {
            LoginErrorHandler.handle((LoginException) e);
            return true;
        }
        return false;
    }
}
