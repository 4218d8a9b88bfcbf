/*
 * String observer that sends each value through dispatchString to handleString. It logs error
 * messages and then passes them to handleError. Completion and subscription hooks are left empty.
 */
package app.net.observer;

import app.log.LogUtils;

import io.reactivex.disposables.Disposable;

public abstract class StringDataObserver extends BaseStringObserver {
    private static final String TAG = "StringDataObserver";

    @Override
    public void onValue(String response) {
        dispatchString(response);

    }

    /**
     * Public and overridable, so a subclass can change how strings reach handleString.
     */
    public void dispatchString(String value) {
        handleString(value);
    }

    public abstract void handleString(String value);


    @Override
    public void doOnError(String message) {
        LogUtils.logVerbose(TAG, "doOnError = " + message);
        handleError(message);
    }

    public abstract void handleError(String message);

    @Override
    public void doOnComplete() {

    }

    @Override
    public void onDisposable(Disposable disposable) {

    }
}
