package com.belraren.mobile.ui.message;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.message.MineCommentInfo;
import com.belraren.mobile.model.message.NoticeInfo;
import com.belraren.mobile.model.message.OfficialAnnouncementInfo;
import com.belraren.mobile.model.message.PraiseInfo;

import io.reactivex.Single;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * REST side of the message centre: notices and unread counts, comment, mention and like pages,
 * and the announcements of one official account.
 */
public interface MessageApi {
    @GET("/message/notices")
    Single<GeneralResponse<NoticeInfo>> getNotices();

    @GET("/message/comments?page_size=20")
    Single<GeneralResponse<MineCommentInfo>> getMineCommentsPage(@Query("page") int page);

    @GET("/message/mentions?page_size=20")
    Single<GeneralResponse<MineCommentInfo>> getMentionsPage(@Query("page") int page);

    /** type 1: likes of my recordings, 2: likes of my comments. */
    @GET("/message/likes?page_size=20")
    Single<GeneralResponse<PraiseInfo>> getLikes(@Query("page") int page, @Query("type") int type);

    @GET("/message/official/{official_id}/announcements?page_size=20")
    Single<GeneralResponse<OfficialAnnouncementInfo>> getAnnouncements(@Path("official_id") String officialId,
                                                                       @Query("page") int page);

    @DELETE("/message/announcement/{announcement_id}")
    Single<GeneralResponse<Object>> deleteAnnouncement(@Path("announcement_id") long announcementId);
}
