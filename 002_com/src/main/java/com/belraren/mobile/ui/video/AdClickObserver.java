package com.belraren.mobile.ui.video;

import com.belraren.library.http.response.GeneralResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the answer to an ad button click report. The report is fire-and-forget: the answer
 * and any failure are only logged.
 */
class AdClickObserver implements Observer<GeneralResponse<Object>> {
    private final VideoItemController controller;

    AdClickObserver(VideoItemController controller) {
        this.controller = controller;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(GeneralResponse<Object> response) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
