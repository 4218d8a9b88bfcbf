/*
 * Fetches the popup ads for a page type and shows one entry of the list in a PopupAdsDialog on the
 * given activity, moving one entry further on each showing. loadAds maps the type to a preference
 * key and requests the list via Retrofit. A non-empty result is posted to the main thread, where
 * pageKey is set and showAdvertisement runs. showAdvertisement picks the entry after the index
 * stored under pageKey in AdsPreferences, shows it, and stores the new index. One dialog field is
 * kept, so a new showing dismisses a still-open earlier one.
 */
package com.belraren.mobile.widgets.ads;

import android.app.Activity;

import com.belraren.mobile.model.main.Advertisement;
import com.belraren.mobile.ui.main.api.AdvertisingApi;

import app.log.ExecutorUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.util.AppSettings;

public class PopupAdsManager implements AdsDisplayListener{

    private static final String HOME_PAGE_KEY = "home_page_ads";
    private static final String DISCOVERY_PAGE_KEY = "discovery_page_ads";
    private static final String TASK_PAGE_KEY = "pref_task_page_ads";
    private static final String PROFILE_PAGE_KEY = "pref_profile_page_ads";
    public static final String PREF_ADS_TIME_KEY = "pref_ads_time";    

    private Activity activity;
    private PopupAdsDialog dialog;
    /**
     * Read by showAdvertisement to find the stored index; a direct call to showAdvertisement uses
     * whatever key was set last.
     */
    public String pageKey;

    public PopupAdsManager(Activity activity) {
        this.activity = activity;
    }

    public void loadAds(int type){
        // pageKey is set when the response is shown, so the response reads and writes the index
        // for its own page.
        final String key = getPageKey(type);
        RetrofitClient.getRetrofit().create(AdvertisingApi.class)
                .fetchAdvertisement(type)
                .subscribe(new GeneralDataObserver<Advertisement>() {
                    @Override
                    public void handleValue(Advertisement result) {
                        // Null results and empty ad lists are dropped here, so showAdvertisement
                        // can always index the list.
                        if(result!=null && !StringUtils.isEmpty(result.advertising)){
                            // Posted to the main handler because the dialog has to be created and
                            // shown on the UI thread.
                            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
                                pageKey = key;
                                PopupAdsManager.this.showAdvertisement(result);
                            });
                        }
                    }

                    // Failures and error messages are ignored: no popup and no retry.
                    @Override
                    public void onFailure(Throwable ex) {

                    }

                    @Override
                    public void notifyError(String s) {

                    }
                });
    }

    @Override
    public void showAdvertisement(Advertisement ads) {
        // Runs before the checks below, so the time is recorded even when no dialog ends up shown.
        AppSettings.recordAdsTime();
        // -1 means no index is stored for this page yet, as on first use or after
        // AdsPreferences.refresh cleared the file.
        int popupIndex = AdsPreferences.getInstance().getIntWithDefault(pageKey, -1);

        // Show the next ad after the last shown one; past the end, start over unless isAdsActive()
        if (popupIndex != -1) {
            popupIndex ++;
            // Example with 3 ads: a stored 1 gives 2, while a stored 2 gives 3, which is past the
            // end and so either returns or wraps to 0.
            if (popupIndex >= ads.advertising.size()) {
                if (AppSettings.isAdsActive()) {
                    return;
                } else {
                    popupIndex = 0;
                }
            }
        } else {
            popupIndex = 0;
        }

        // The response can arrive after the activity has closed, and a dialog window cannot be
        // added to it then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new PopupAdsDialog(activity);
        dialog.setOwnerActivity(activity);
        // Image and click URL are set after show() on views that the constructor already created.
        dialog.show();
        dialog.setImageUrl(ads.advertising.get(popupIndex).image);
        dialog.setClickUrl(ads.advertising.get(popupIndex).url);

        // Stored only once a dialog has been shown; every early return above leaves the saved
        // index unchanged.
        AdsPreferences.getInstance().putInt(pageKey, popupIndex);
    }

    private String getPageKey(int type) {
        // Types 11, 12 and 13 select the home, discovery and task keys; any other value falls back
        // to the profile key.
        if (type == 11) {
            return HOME_PAGE_KEY;
        } else if (type == 12) {
            return DISCOVERY_PAGE_KEY;
        } else if (type == 13) {
            return TASK_PAGE_KEY;
        } else {
            return PROFILE_PAGE_KEY;
        }
    }
}
