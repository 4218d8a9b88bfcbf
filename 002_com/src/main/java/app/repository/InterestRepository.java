/*
 * Reads the interest options for a gender and the user's own interests from InterestApi, and saves
 * a chosen set of interest ids as one comma-separated string. Every call validates the
 * GeneralResponse in map, so a failed check arrives as an error. None of the calls retry or apply
 * a scheduler.
 */
package app.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.MyInterest;
import com.belraren.mobile.model.personal.UserInterest;
import com.belraren.mobile.ui.login.api.InterestApi;

import app.net.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.Iterator;
import java.util.Set;

public class InterestRepository {
    private InterestApi service = null;

    /**
     * The proxy is created on first use and cached on this instance.
     */
    private InterestApi getService() {
        if (this.service == null) {
            this.service = RetrofitClient.getRetrofit().create(InterestApi.class);
        }
        return this.service;
    }

    /**
     * gender is passed unchanged to getInterestOptions.
     */
    public Single<UserInterest> fetchUserInterest(int gender) {
        return getService().getInterestOptions(gender).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return InterestRepository.this.unwrapUserInterest((GeneralResponse) obj);
            }
        });
    }

    public Single<MyInterest> fetchMyInterest() {
        return getService().getMyInterest().map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return InterestRepository.this.unwrapMyInterest((GeneralResponse) obj);
            }
        });
    }

    public Single<Object> saveInterests(Set<Integer> set) {
        // Joins the ids in the set's iteration order, with a comma only between items. For
        // example, {3, 7, 12} iterated in that order gives "3,7,12", a single id gives "3", and an
        // empty set sends an empty string.
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        return getService().updateInterests(sb.toString()).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return InterestRepository.this.validateUpdate((GeneralResponse) obj);
            }
        });
    }

    private UserInterest unwrapUserInterest(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (UserInterest) generalResponse.data;
    }

    /**
     * Validates before casting, so data is returned only from a response that passed.
     */
    private MyInterest unwrapMyInterest(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (MyInterest) generalResponse.data;
    }

    /**
     * The empty string only signals success to the subscriber; the response body is discarded.
     */
    private Object validateUpdate(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return "";
    }
}
