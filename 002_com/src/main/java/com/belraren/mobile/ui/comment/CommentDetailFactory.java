/*
 * Builds the comment detail screen for the given params: club announcement params get the
 * ClubAnnouncementCommentDetailFragment subtype and all others the base fragment, and in both
 * cases the params are stored serialized under DETAIL_PARAMS_KEY for onCreate to read.
 */
package com.belraren.mobile.ui.comment;

import android.os.Bundle;

/**
 * 获取评论详情页Fragment工厂
 */
public class CommentDetailFactory {
    public static CommentDetailFragment create(CommentDetailParams params) {
        CommentDetailFragment fragment;
        if (params instanceof ClubAnnouncementCommentDetailParams) {
            fragment = new ClubAnnouncementCommentDetailFragment();
        } else {
            fragment = new CommentDetailFragment();
        }
        Bundle arg = new Bundle();
        arg.putSerializable(CommentDetailFragment.DETAIL_PARAMS_KEY, params);
        fragment.setArguments(arg);
        return fragment;
    }
}
