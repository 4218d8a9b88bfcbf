/*
 * Reads a club's blacklist page by page and removes a user from it, through a lazily created
 * Retrofit service. Both calls retry the request with RetryWithDelay, check the response inside
 * map and apply the shared scheduler transformer.
 */
package com.belraren.mobile.ui.club.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ClubBlackList;
import com.belraren.mobile.ui.club.api.ClubBlacklistApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.repository.RetryWithDelay;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public class ClubBlacklistRepository {
    private ClubBlacklistApi api;

    public Single<ClubBlackList> getBlacklist(String clubId, int page) {
        // The page is sent with a fixed third argument of 20.
        return getApi().getBlacklist(clubId, page, 20)
                      .retryWhen(new RetryWithDelay())
                      .map(new Function<GeneralResponse<ClubBlackList>, ClubBlackList>() {
                          @Override
                          public ClubBlackList apply(GeneralResponse<ClubBlackList> response) throws Exception {
                              // A missing response or missing data fails with NullPointerException
                              // before validate.
                              if (response == null || response.data == null) {
                                  throw new NullPointerException();
                              }
                              response.validate();
                              return response.data;
                          }
                      })
                      .compose(SchedulerTransformers.<ClubBlackList>observableSchedulers());
    }

    /**
     * Only validate decides success here; the response data is discarded and the Single emits a
     * constant string instead.
     */
    public Single<String> removeFromBlacklist(String clubId, String userId) {
        return getApi().removeFromBlacklist(clubId, userId)
                .retryWhen(new RetryWithDelay())
                .map(new Function<GeneralResponse<String>, String>() {
                    @Override
                    public String apply(GeneralResponse<String> response) throws Exception {
                        response.validate();
                        return "";
                    }
                })
                .compose(SchedulerTransformers.<String>observableSchedulers());
    }

    /**
     * Created on first use and reused afterwards.
     */
    private ClubBlacklistApi getApi() {
        if (api == null) {
            api = RetrofitClient.getRetrofit().create(ClubBlacklistApi.class);
        }

        return api;
    }
}
