/*
 * Declares the two comment reward calls CommentRewardManager makes, each returning an ApiCall:
 * loading reward tags and posting a JSON body.
 */
package com.belraren.mobile.ui.internal;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.arch.ApiCall;
import com.belraren.mobile.model.internal.CommentGodInfo;
import com.belraren.mobile.model.internal.CommentRewardInfo;

import java.util.List;

public interface CommentRewardApi {
    ApiCall<List<CommentRewardInfo>> fetchRewardTags();
    ApiCall<CommentGodInfo> postCommentGod(JSONObject params);
}
