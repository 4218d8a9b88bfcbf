/*
 * Callback contract for handing a fetched Advertisement to whatever displays it.
 */
package com.belraren.mobile.widgets.ads;

import com.belraren.mobile.model.main.Advertisement;

public interface AdsDisplayListener {
    public void showAdvertisement(Advertisement ads);
}
