/*
 * Gives app code one shared entry point for comment rewards: a lazily created singleton that gates
 * access on one session flag bit and forwards calls to a CommentRewardApi, which is built on first
 * use from the CommentRewardApi and CommentRewardService interfaces. fetchRewardTags passes
 * straight through, while postCommentGod first packs its arguments into the JSON body that is
 * posted.
 */
package com.belraren.mobile.ui.internal;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.arch.ApiCall;
import com.belraren.mobile.arch.RepositoryBuilder;
import com.belraren.mobile.model.internal.CommentGodInfo;
import com.belraren.mobile.model.internal.CommentRewardInfo;
import com.belraren.mobile.ui.login.UserSession;

import java.util.List;

public final class CommentRewardManager implements ConditionChecker {
    private static CommentRewardManager instance;
    private CommentRewardApi api;

    private CommentRewardManager() {
    }

    public static CommentRewardManager getInstance() {
        if (instance == null) {
            instance = new CommentRewardManager();
        }
        return instance;
    }

    private CommentRewardApi getApi() {
        if (api == null) {
            synchronized (this) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building the api a second time.
                if (api == null) {
                    api = (CommentRewardApi) (new RepositoryBuilder.Builder()).setApiClass(CommentRewardApi.class)
                            .setServiceClass(CommentRewardService.class).build();
                }
            }
        }
        return api;
    }

    @Override
    public boolean check() {
        // Only the lowest bit of getImAdmin matters: values 1 or 3 give true, 0 or 2 give false.
        return (UserSession.getInstance().getImAdmin() & 0x01) == 0x01;
    }

    public ApiCall<List<CommentRewardInfo>> fetchRewardTags() {
        return  getApi().fetchRewardTags();
    }

    public ApiCall<CommentGodInfo> postCommentGod(String commentId, long tagId) {
        JSONObject object = new JSONObject();
        // The resulting body is {"comment_id": commentId, "comment_tag_id": tagId}.
        object.put("comment_id", commentId);
        object.put("comment_tag_id", tagId);
        return getApi().postCommentGod(object);
    }
}
