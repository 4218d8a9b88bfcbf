/*
 * An observer that holds a VideoItemController and leaves its failure, value and error callbacks
 * empty, so results delivered to it are dropped.
 */
package com.belraren.mobile.ui.video;

import app.net.observer.GeneralDataObserver;

class PresenterSubscriber extends GeneralDataObserver<Object> {
    final VideoItemController presenter;

    PresenterSubscriber(VideoItemController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(Throwable e) {
    }

    @Override
    public void handleValue(Object o) {
    }

    @Override
    public void notifyError(String messsage) {
    }
}
