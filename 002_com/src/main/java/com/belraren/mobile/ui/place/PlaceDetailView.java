/*
 * Callbacks that PlaceDetailPresenter makes on the main thread to drive the place detail screen.
 */
package com.belraren.mobile.ui.place;

import com.belraren.mobile.model.place.PlaceDetailInfo;

/*package*/interface PlaceDetailView {
    void showLoading();

    void showPlaceDetail(PlaceDetailInfo detail);

    void showError(Throwable error);

    void onCollectFailed(boolean collected);

    void onCollectSucceeded(boolean collected);
}
