/*
 * Single-value observer for GeneralResponse. On success, the response's validate decides whether
 * the data goes to handleValue. Server, force-update and login exceptions from validate are passed
 * to onError, which subclasses implement. A force-update also posts an event first, and a login
 * error is first handed to LoginErrorHandler.
 */
package app.net.observer;

import com.belraren.library.http.exception.ForceUpdateException;
import com.belraren.library.http.exception.ServerUnknownException;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.library.login.LoginErrorHandler;
import com.belraren.library.login.LoginException;

import app.error.ForceUpdateNotifier;

import io.reactivex.SingleObserver;

public abstract class SingleGeneralObserver<T> implements SingleObserver<GeneralResponse<T>> {


    @Override
    public void onSuccess(GeneralResponse<T> response) {
        // A null response is delivered as a null value, not as an error.
        if (response == null) {
            handleValue(null);
            return;
        }
        try {
            // handleValue runs only if validate throws none of the caught types; other exceptions
            // are not caught here.
            response.validate();
            handleValue(response.data);
        } catch (ServerUnknownException e) {
            onError(e);
        } catch (ForceUpdateException e) {
            ForceUpdateNotifier.postForceUpdateEvent(e);
            onError(e);
        } catch (LoginException e) {
            LoginErrorHandler.handle(e);
            onError(e);
        }
    }

    public abstract void handleValue(T t);
}
