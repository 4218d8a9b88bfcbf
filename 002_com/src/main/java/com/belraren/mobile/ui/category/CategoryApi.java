package com.belraren.mobile.ui.category;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.category.CategoryInfo;
import com.belraren.mobile.model.personal.FeedListData;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The home page's video categories (per gender) and the videos of one category.
 */
public interface CategoryApi {

    @GET("/category/list")
    Single<GeneralResponse<CategoryInfo>> getCategories(@Query("gender") String gender);

    @GET("/category/{category_id}/recordings")
    Single<GeneralResponse<FeedListData>> getCategoryRecordings(@Path("category_id") int categoryId);
}
