package com.belraren.mobile.ui.recommend;

import com.belraren.mobile.arch.ApiResult;
import com.belraren.mobile.model.recommend.RecmdContactInfo;
import com.belraren.mobile.model.recommend.RecommendFollowInfo;

/**
 * Data source for follow suggestions, paged contact lists and contact import.
 */
public interface RecommendRepository {

    ApiResult<RecommendFollowInfo> fetchFollowSuggestions(String userId);

    ApiResult<RecmdContactInfo> fetchContacts(int page, int pageSize);

    ApiResult<String> importContacts(String contacts);
}
