/*
 * Declares the callbacks that deliver data to the recommend screen: follow suggestions, the first
 * page and later pages of contacts, loading state, import outcome and errors.
 */
package com.belraren.mobile.ui.recommend;

import com.belraren.mobile.arch.BaseView;
import com.belraren.mobile.model.recommend.RecmdContactInfo;
import com.belraren.mobile.model.recommend.RecommendFollowInfo;

public interface RecommendView extends BaseView {
    void showFollowSuggestions(RecommendFollowInfo followInfo);

    void showContacts(RecmdContactInfo contactInfo);

    void showMoreContacts(RecmdContactInfo contactInfo);

    void setLoading(boolean loading);

    void showImportResult(boolean importSuccess, boolean refresh, String message);

    void showError(int errorCode, String message);
}
