package com.belraren.mobile.ui.comment.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentHiddenInfo;
import com.belraren.mobile.model.comment.CommentInfo;
import com.belraren.mobile.model.comment.CommentItem;

import io.reactivex.i0;
import io.reactivex.z;

import java.util.Map;

import retrofit2.y.b_2;
import retrofit2.y.c_2;
import retrofit2.y.d_2;
import retrofit2.y.e_2;
import retrofit2.y.f_2;
import retrofit2.y.o;
import retrofit2.y.p;
import retrofit2.y.s;
import retrofit2.y.t;
import retrofit2.y.u;

/**
 * Comment endpoints for recordings and for club story announcements. Each announcement call
 * mirrors a recording call but is keyed by story_id, and sometimes club_id, instead of
 * recording_id.
 */
public interface CommentApi {

    /**
     * is_admin is sent as an int query value, not a boolean.
     */
    @f_2("/imapi-node/api/v1/comment/{recording_id}/{comment_id}")
    z<GeneralResponse<CommentInfo>> getComment(@s("recording_id") String recordingId, @s("comment_id") String commentId,
                                               @t("is_admin") int is_admin);

    /**
     * The page size is fixed at 20 in the path. Only offset and type vary between calls.
     */
    @f_2("/imapi-node/api/v1/comment/{recording_id}?limit=20")
    z<GeneralResponse<CommentInfo>> getComments(@s("recording_id") String recordingId,
                                                @t("offset") long offset, @t("type") int type);

    //带定位评论
    @f_2("/imapi-node/api/v1/comment/{recording_id}?limit=20")
    z<GeneralResponse<CommentInfo>> getCommentsWithJump(@s("recording_id") String recordingId,
                                                @t("offset") long offset, @t("type") int type, @t("jump_comment_id") String jumpCommentId,
                                                        @t("is_admin") int is_admin, @u Map<String, String> headers);

    /**
     * The announcement list sends only offset. Unlike getComments, it has no limit or type.
     */
    @f_2("/imapi-node/api/v1/club/comment/{club_id}/{story_id}/announce")
    z<GeneralResponse<CommentInfo>> getAnnounceComments(@s("club_id") String clubId, @s("story_id") String storyId,
                                                        @t("offset") long offset);

    /**
     * The detail path has no club_id, so story_id and comment_id alone select the announcement.
     */
    @f_2("/imapi-node/api/v1/club/comment/{story_id}/{comment_id}/announce/detail")
    z<GeneralResponse<CommentInfo>> getAnnounceDetail(@s("story_id") String storyId,
                                                        @s("comment_id") String commentId);

    //发表公告
    @e_2
    @o("/imapi-node/api/v1/club/comment/{club_id}/{story_id}/announce")
    z<GeneralResponse<CommentItem>> postAnnounceComment(@s("club_id") String clubId, @s("story_id") String storyId,
                                                  @d_2 Map<String, String> body);

    /**
     * This path has no leading slash, and neither does deleteComment's. The /imapi-node, /comment
     * and /report paths do. Keep that difference when editing any of them.
     */
    @e_2
    @o("recording/{recording_id}/comment")
    z<GeneralResponse<CommentItem>> postComment(@s("recording_id") String recordingId,
                                                @d_2 Map<String, String> body);

    /**
     * Deletes only recording comments. Announcement comments must go through
     * deleteAnnounceComment.
     */
    @b_2("recording/{recording_id}/comment/{comment_id}")
    z<GeneralResponse<String>> deleteComment(@s("recording_id") String recordingId,
                                             @s("comment_id") String commentId);

    //删除公告
    @b_2("/imapi-node/api/v1/club/comment/{story_id}/{comment_id}/announce")
    z<GeneralResponse<String>> deleteAnnounceComment(@s("story_id") String storyId,
                                             @s("comment_id") String commentId);

    //评论点赞
    @f_2("/comment/{recording_id}/{comment_id}/{type}/like")
    z<GeneralResponse<String>> likeComment(@s("recording_id") String recordingId,
                                           @s("comment_id") String commentId, @s("type") int type);

    /**
     * The shape differs from likeComment: type goes in the query instead of the path, and there is
     * no recording_id.
     */
    @p("/imapi-node/api/v1/club/comment/{story_id}/{comment_id}/announce/like")
    z<GeneralResponse<String>> likeAnnounceComment(@s("story_id") String storyId, @s("comment_id") String commentId,
                                           @t("type") int type);


    //举报
    @e_2
    @o("/report/{comment_id}/comment")
    z<GeneralResponse<String>> reportComment(@s("comment_id") String commentId, @c_2("type") int type,
                                              @c_2("reason") String reason);


//    隐藏评论
    @e_2
    @o("/imapi-node/api/v1/comment/hide")
    i0<GeneralResponse<CommentHiddenInfo>> hideComment(@c_2("comment_id") String commentId,
                                                       @c_2("recording_id") String recordingId,
                                                       @c_2("club_id") String clubId);
//    隐藏公告评论
    @e_2
    @o("/imapi-node/api/v1/club/comment/announce/hide")
    i0<GeneralResponse<CommentHiddenInfo>> hideAnnounceComment(@c_2("comment_id") String commentId,
                                                       @c_2("story_id") String storyId,
                                                       @c_2("club_id") String clubId);
//    取消隐藏评论
    @e_2
    @o("/imapi-node/api/v1/comment/unhide")
    i0<GeneralResponse<CommentHiddenInfo>> unhideComment(@c_2("comment_id") String commentId,
                                                         @c_2("recording_id") String recordingId,
                                                         @c_2("club_id") String clubId);
//    取消隐藏公告评论
    @e_2
    @o("/imapi-node/api/v1/club/comment/announce/unhide")
    i0<GeneralResponse<CommentHiddenInfo>> unhideAnnounceComment(@c_2("comment_id") String commentId,
                                                                 @c_2("story_id") String storyId,
                                                                 @c_2("club_id") String clubId);
}
