/*
 * Holds the property panel's banner list for the whole process. loadPropertyBanners requests the
 * list from the server and replaces the held one when an answer with results arrives.
 * getPropertyBanners returns whatever is held at that moment, which is an empty list until a load
 * succeeds.
 */
package com.belraren.mobile.ui.property;

import com.belraren.mobile.model.discovery.BannerItem;
import com.belraren.mobile.model.property.PropertyBanner;

import java.util.ArrayList;
import java.util.List;

import app.net.RetrofitClient;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the banners of the property panel. PropertyDialog asks for a fresh load when it opens and
 * shows whatever the last load returned.
 */
public class ShareAdManager {

  private static final ShareAdManager INSTANCE = new ShareAdManager();

  /**
   * Only replaced, and only by a successful load; a failed load or an answer without results
   * leaves the earlier list in place.
   */
  private List<BannerItem> propertyBanners = new ArrayList<>();

  public static ShareAdManager getInstance() {
    return INSTANCE;
  }

  public void loadPropertyBanners() {
    RetrofitClient.getRetrofit().create(PropertyApi.class)
        .fetchBanners()
        .compose(SchedulerTransformers.observableSchedulers())
        .subscribe(new SingleGeneralObserver<PropertyBanner>() {
          @Override
          public void onSubscribe(Disposable d) {
          }

          // Errors are ignored, so callers keep seeing the previous banners.
          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void handleValue(PropertyBanner banner) {
            if (banner != null && banner.results != null) {
              propertyBanners = banner.results;
            }
          }
        });
  }

  public List<BannerItem> getPropertyBanners() {
    return propertyBanners;
  }
}
