/*
 * Wraps the settings Retrofit API for agreement texts. Each fetch returns a Single that retries
 * with RetryWithDelay and applies the shared scheduler transformer, so callers only need to
 * subscribe.
 */
package com.belraren.mobile.ui.update.m;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.version.GeneralAgreementInfo;
import com.belraren.mobile.model.version.RocketAgreementInfo;
import com.belraren.mobile.ui.setting.SettingApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.repository.RetryWithDelay;

import io.reactivex.Single;

public class AgreementRepository {
    /**
     * Created on first use by getService and reused by every fetch after that.
     */
    private SettingApi settingApi;

    private SettingApi getService() {
        if (settingApi == null) {
            settingApi = RetrofitClient.getRetrofit().create(SettingApi.class);
        }
        return settingApi;
    }

    public Single<GeneralResponse<GeneralAgreementInfo>> fetchUserAgreement() {
        // retryWhen is placed before compose, so a retry resubscribes to the network call itself.
        return getService().getClubAgreement().retryWhen(new RetryWithDelay())
                .compose(SchedulerTransformers.<GeneralResponse<GeneralAgreementInfo>>observableSchedulers());
    }

    public Single<GeneralResponse<GeneralAgreementInfo>> fetchPrivacyAgreement() {
        return getService().getGeneralAgreement().retryWhen(new RetryWithDelay())
                .compose(SchedulerTransformers.<GeneralResponse<GeneralAgreementInfo>>observableSchedulers());
    }

    /**
     * Same retry and scheduling as the other fetches, but typed to RocketAgreementInfo.
     */
    public Single<GeneralResponse<RocketAgreementInfo>> fetchRocketAgreement() {
        return getService().getRocketAgreement().retryWhen(new RetryWithDelay())
                .compose(SchedulerTransformers.<GeneralResponse<RocketAgreementInfo>>observableSchedulers());
    }

    /**
     * Generic lookup by numeric agreement id; the payload is a plain string rather than an info
     * model.
     */
    public Single<GeneralResponse<String>> fetchAgreement(int id) {
        return getService().getAgreementById(id).retryWhen(new RetryWithDelay())
                .compose(SchedulerTransformers.<GeneralResponse<String>>observableSchedulers());
    }

}
