/*
 * Base observer of response bodies: items are ignored unless overridden, and each error is reduced
 * to its message and passed to handleError.
 */
package app.network.download;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

public abstract class ErrorObserver implements Observer<ResponseBody> {

    private void forwardError(String error) {
        handleError(error);
    }

    @Override
    public void onError(Throwable e) {
        forwardError(e.getMessage());
    }

    @Override
    public void onNext(ResponseBody value) {
    }

    abstract void handleError(String error);
}
