/*
 * Turns any failure from a Retrofit request into an ApiException that carries a numeric code in
 * mCode and a user-facing text in the public message field. handleException tests the throwable
 * against a fixed chain of types, and the first match picks both the code from ErrorCode and one
 * of the localized strings cached in the static fields. Those strings are read from
 * StorageConfig's Context when the class is first loaded, so that context must be set before any
 * ApiException is created or handleException is called.
 */
package com.belraren.library.http.exception;

import com.alibaba.fastjson.JSONException;

import app.config.StorageConfig;

import com.belraren.shortvideo.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.HttpException;

public class ApiException extends Exception {
    /**
     * Each string is resolved once, at class initialization, and nothing in this class reassigns
     * it, so a later change of locale leaves these texts as they were.
     */
    private static String networkTimeout = StorageConfig.getInstance().getContext().getString(R.string.network_timeout_try_later);
    private static String networkException = StorageConfig.getInstance().getContext().getString(R.string.network_error_try_later);
    private static String nullPointerException = StorageConfig.getInstance().getContext().getString(R.string.null_pointer_exception);
    private static String authFail = StorageConfig.getInstance().getContext().getString(R.string.auth_fail);
    private static String castError = StorageConfig.getInstance().getContext().getString(R.string.cast_error);
    private static String parseError = StorageConfig.getInstance().getContext().getString(R.string.parse_error);
    private static String noRouterException = StorageConfig.getInstance().getContext().getString(R.string.no_router_exception);
    private static String unknownError = StorageConfig.getInstance().getContext().getString(R.string.unknown_error);

    /**
     * -1 stays in place for the constructors that take no code, so it marks an exception raised
     * without one.
     */
    public int mCode = -1;
    /**
     * Kept apart from getMessage(): the (Throwable, int) constructor passes only the cause to
     * super, so getMessage() returns the cause's toString() while this field holds the text
     * handleException assigns.
     */
    public String message;

    public ApiException() {
    }

    public ApiException(String message) {
        super(message);
        this.message = message;
    }

    public ApiException(int code) {
        this.mCode = code;
    }

    public ApiException(String message, Throwable cause, int code) {
        super(message, cause);
        this.mCode = code;
        this.message = message;
    }

    public ApiException(Throwable cause, int errorCode) {
        super(cause);
        this.mCode = errorCode;
    }

    public ApiException(int mCode, String message) {
        super(message);
        this.mCode = mCode;
        this.message = message;
    }

    public static class ErrorCode{
        /**
         * Unknown error
         */
        public static final int UNKNOWN_ERROR = 1000;

        /**
         * Network timeout error
         */
        public final static int NETWORK_TIMEOUT = UNKNOWN_ERROR + 1;

        /**
         * Occurs when a Null Pointer is dereferenced
         */
        public final static int NULL_POINTER_ERROR = UNKNOWN_ERROR + 2;

        /**
         * Occurs when the SSL handshake fails
         */
        public final static int AUTH_FAIL = UNKNOWN_ERROR + 3;

        /**
         * Occurs when a cast error
         */
        public final static int CAST_ERROR = UNKNOWN_ERROR + 4;

        /**
         * Occurs parse Json error
         */
        public final static int PARSE_ERROR = UNKNOWN_ERROR + 5;

        /**
         * Occurs when an illegal state is encountered
         */
        public final static int ILLEGAL_STATE = UNKNOWN_ERROR + 6;

        /**
         * Code 1007, used for NoRouteToHostException.
         */
        public final static int NO_ROUTE_ERROR = UNKNOWN_ERROR + 7;
    }

    /**
     * 对于Retrofit2的请求参数或者结果进行预处理，预处理后得到的结果才是使用的地方获得的异常信息
     *
     * @param e 异常
     * @return 异常
     */
    public static ApiException handleException(Throwable e) {
        ApiException ex;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ApiException(httpException, httpException.code());
            try {
                // A 500 shows the generic unknown-error text, and any other HTTP status shows the
                // raw error body the server sent; the code is the HTTP status itself, so a 404
                // gives mCode 404.
                if (httpException.code() == 500){
                    ex.message = unknownError;
                }else {
                    ex.message = httpException.response().errorBody().string();
                }
            } catch (IOException E) {
                E.printStackTrace();
                ex.message = E.getMessage();
            }
            return ex;
        }else if (e instanceof SocketTimeoutException) {
            ex = new ApiException(e, ErrorCode.NETWORK_TIMEOUT);
            ex.message = networkTimeout;
            return ex;
        }else if (e instanceof TimeoutException) {
            ex = new ApiException(e, ErrorCode.NETWORK_TIMEOUT);
            ex.message = networkTimeout;
            return ex;
        }else if (e instanceof ConnectException) {
            ex = new ApiException(e, ErrorCode.NETWORK_TIMEOUT);
            ex.message = networkException;
            return ex;
        }else if (e instanceof ConnectTimeoutException) {
            ex = new ApiException(e, ErrorCode.NETWORK_TIMEOUT);
            ex.message = networkTimeout;
            return ex;
        }else if (e instanceof UnknownHostException) {
            ex = new ApiException(e, ErrorCode.NETWORK_TIMEOUT);
            ex.message = networkException;
            return ex;
        }
        else if (e instanceof NullPointerException) {
            ex = new ApiException(e, ErrorCode.NULL_POINTER_ERROR);
            ex.message = nullPointerException;
            return ex;
        }else if (e instanceof SSLHandshakeException) {
            ex = new ApiException(e, ErrorCode.AUTH_FAIL);
            ex.message = authFail;
            return ex;
        }else if (e instanceof ClassCastException) {
            ex = new ApiException(e, ErrorCode.CAST_ERROR);
            ex.message = castError;
            return ex;
        }else if (e instanceof JSONException) {
            ex = new ApiException(e, ErrorCode.PARSE_ERROR);
            ex.message = parseError;
            return ex;
        }
        else if (e instanceof IllegalStateException) {
            // The exception's own message is passed through, so it is null when the
            // IllegalStateException had none.
            ex = new ApiException(e, ErrorCode.ILLEGAL_STATE);
            ex.message = e.getMessage();
            return ex;
        }
        else if (e instanceof NoRouteToHostException) {
            ex = new ApiException(e, ErrorCode.NO_ROUTE_ERROR);
            ex.message = noRouterException;
            return ex;
        }
        else {
            // Anything not matched above ends here with code 1000, including a plain IOException.
            ex = new ApiException(e, ErrorCode.UNKNOWN_ERROR);
            ex.message = unknownError;
            return ex;
        }
    }

}
