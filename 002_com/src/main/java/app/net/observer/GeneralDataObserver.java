/*
 * Sorts each GeneralResponse by its result. A success or null response goes to handleValue. Codes
 * 500–599 become ServerUnknownException. The force-update code posts an event and fails with
 * ForceUpdateException. Every other failing code is handed to LoginErrorHandler as a
 * LoginException. Stream errors arrive as messages through doOnError, which logs them and calls
 * notifyError.
 */
package app.net.observer;

import com.belraren.library.http.exception.ForceUpdateException;
import com.belraren.library.http.exception.ServerUnknownException;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.library.login.LoginErrorHandler;
import com.belraren.library.login.LoginException;

import app.error.ForceUpdateNotifier;
import app.log.LogUtils;

/**
 * <p/>
 * 对于http请求通用的Observer
 * <p/>
 * 一是针对status返回的不同的code进行不同的处理，
 * 二是能够获取到对应的实体类。
 */
public abstract class GeneralDataObserver<T> extends GeneralObserver<T> {
    private static final String TAG = "GeneralDataObserver";

    @Override
    public void doOnError(String message) {
        LogUtils.logVerbose(TAG, "doOnError = " + message);
        notifyError(message);
    }

    @Override
    public void doOnComplete() {

    }

    @Override
    public void onResponse(GeneralResponse<T> response) {
        // A null response is delivered as a null value, not as a failure.
        if (response == null) {
            handleValue(null);
            LogUtils.logVerbose(TAG, "onSuccess = null");
            return;
        }
        if (response.isSuccess()) {
            handleValue(response.data);
        } else {
            // For example, code 503 falls in the 500–599 range and becomes ServerUnknownException;
            // 600 does not.
            if (response.code >= 500 && response.code < 600) {
                onFailure(new ServerUnknownException(response.code, response.message));
            } else if (ForceUpdateException.ERROR_CODE == response.code) {
                ForceUpdateException forceUpdateException = new ForceUpdateException(response.code, response.message);
                ForceUpdateNotifier.postForceUpdateEvent(forceUpdateException);
                onFailure(forceUpdateException);
            } else {
                LoginException loginException = new LoginException(response.code, response.message);
                LoginErrorHandler.handle(loginException);
                onFailure(loginException);
                LogUtils.logWtf(TAG, "onFailure");
            }
        }
    }

    /**
     * Receives every non-success response as one of the three exception types above.
     */
    public abstract void onFailure(Throwable exception);


    public abstract void handleValue(T data);

    public abstract void notifyError(String message);
}
