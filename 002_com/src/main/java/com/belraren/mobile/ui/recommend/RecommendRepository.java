/*
 * Declares the data calls behind the recommend screen, each wrapped in an ApiCall; the parameters
 * mirror RecommendApi's query and form fields.
 */
package com.belraren.mobile.ui.recommend;

import com.belraren.mobile.arch.ApiCall;
import com.belraren.mobile.model.recommend.RecmdContactInfo;
import com.belraren.mobile.model.recommend.RecommendFollowInfo;

public interface RecommendRepository {

    ApiCall<RecommendFollowInfo> fetchFollowSuggestions(String userId);

    ApiCall<RecmdContactInfo> fetchContacts(int page, int pageSize);

    ApiCall<String> importContacts(String contacts);
}
