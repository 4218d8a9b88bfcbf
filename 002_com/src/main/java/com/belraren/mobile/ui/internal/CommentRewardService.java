package com.belraren.mobile.ui.internal;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.internal.CommentGodInfo;
import com.belraren.mobile.model.internal.CommentRewardInfo;

import java.util.List;

import retrofit2.y.a;
import retrofit2.y.f_2;
import retrofit2.y.o;

public interface CommentRewardService {
    @f_2("/comment/tag")
    io.reactivex.z<GeneralResponse<List<CommentRewardInfo>>> fetchRewardTags();

    /**
     * The body comes from CommentRewardManager.postCommentGod.
     */
    @o("/comment/god")
    io.reactivex.z<GeneralResponse<CommentGodInfo>> postCommentGod(@a JSONObject params);
}
