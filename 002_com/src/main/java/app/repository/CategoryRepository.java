/*
 * Loads the category tree for a gender from CategoryApi, unwraps and validates it, and caches it
 * as JSON in CommonPrefs under CATEGORY_KEY. It also exposes the raw category feed call. Both
 * calls share one lazily created CategoryApi proxy and retry only IO failures, each call through
 * its own RetryWithDelay.
 */
package app.repository;

import com.alibaba.fastjson.JSON;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.category.CategoryInfo;
import com.belraren.mobile.model.personal.FeedListData;
import com.belraren.mobile.ui.category.CategoryApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class CategoryRepository {
    public static final String CATEGORY_KEY = "category_key";
    private CategoryApi service;

    /**
     * Creates the Retrofit proxy on first use and reuses it for the life of this repository.
     */
    private CategoryApi getService() {
        if (this.service == null) {
            this.service = RetrofitClient.getRetrofit().create(CategoryApi.class);
        }
        return this.service;
    }

    /**
     * A gender of 1 selects "female"; any other value, including 0 or a negative number, selects
     * "male". IO failures are retried with RetryWithDelay's defaults of 5 retries, 5000 ms apart.
     */
    public Single<CategoryInfo> fetchCategory(int gender) {
        // retryWhen sits before map, so only the network call is retried. A failed validate() in
        // unwrapCategory goes straight to the subscriber, and nothing is cached.
        return getService().getCategories(gender == 1 ? "female" : "male").retryWhen(new RetryWithDelay()).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return CategoryRepository.this.unwrapCategory((GeneralResponse) obj);
            }
        }).doOnSuccess(new Consumer() {
            @Override
            public final void accept(Object obj) {
                CategoryRepository.this.cacheCategory((CategoryInfo) obj);
            }
        }).compose(SchedulerTransformers.observableSchedulers());
    }

    public Single<GeneralResponse<FeedListData>> fetchCategoryFeed(int categoryId) {
        // Unlike fetchCategory, the response is returned unvalidated and no scheduler transformer
        // is applied.
        return getService().getCategoryRecordings(categoryId).retryWhen(new RetryWithDelay());
    }

    private CategoryInfo unwrapCategory(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (CategoryInfo) generalResponse.data;
    }

    private void cacheCategory(CategoryInfo categoryInfo) {
        CommonPrefs.getInstance().putString(CATEGORY_KEY, JSON.toJSONString(categoryInfo));
    }
}
