package com.belraren.mobile.ui.message;

import com.belraren.mobile.model.message.NoticeInfo;
import com.belraren.mobile.model.message.OfficialPublisherInfo;
import com.belraren.mobile.model.message.UnreadInfo;

import app.net.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Unread counts of the message centre (likes, comments, mentions, official announcements) and of
 * the club wall. Every change is posted as a MessageCounters event.
 */
public class UnreadManager {
    private static final UnreadManager INSTANCE = new UnreadManager();

    private long likeCount;
    private long commentCount;
    private long mentionedCount;
    private long announceCount;
    private long clubUnreadCount;
    private boolean needRefresh;
    private long lastReadTime;

    public static UnreadManager getInstance() {
        return INSTANCE;
    }

    /** Asks the server for the counts (socket "msg_refresh", app start, login). */
    public void refresh() {
        RetrofitClient.getRetrofit().create(MessageApi.class)
                .getNotices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    NoticeInfo info = response == null ? null : response.data;
                    if (info != null) {
                        updateAll(info.like_count, info.comment_count, info.mentioned_count,
                                countAnnouncements(info), clubUnreadCount);
                    }
                }, error -> { });
    }

    private static long countAnnouncements(NoticeInfo info) {
        long count = 0;
        if (info.official_announcements != null) {
            for (OfficialPublisherInfo publisher : info.official_announcements) {
                count += publisher.unread;
            }
        }
        return count;
    }

    public synchronized void updateAll(long like, long comment, long mentioned, long announce, long club) {
        likeCount = like;
        commentCount = comment;
        mentionedCount = mentioned;
        announceCount = announce;
        clubUnreadCount = club;
        notifyChanged();
    }

    /** Counts from the first page of the older message list. */
    public void saveCounts(long like, long comment) {
        updateAll(like, comment, mentionedCount, announceCount, clubUnreadCount);
    }

    public static void updateLikeCount(long count) {
        UnreadManager m = getInstance();
        m.updateAll(count, m.commentCount, m.mentionedCount, m.announceCount, m.clubUnreadCount);
    }

    public static void updateCommentCount(long count) {
        UnreadManager m = getInstance();
        m.updateAll(m.likeCount, count, m.mentionedCount, m.announceCount, m.clubUnreadCount);
    }

    public static void updateMentionedCount(long count) {
        UnreadManager m = getInstance();
        m.updateAll(m.likeCount, m.commentCount, count, m.announceCount, m.clubUnreadCount);
    }

    public static void updateAnnounceCount(long count) {
        UnreadManager m = getInstance();
        m.updateAll(m.likeCount, m.commentCount, m.mentionedCount, count, m.clubUnreadCount);
    }

    public static void updateClubUnreadCount(long count) {
        UnreadManager m = getInstance();
        m.updateAll(m.likeCount, m.commentCount, m.mentionedCount, m.announceCount, count);
    }

    /** Logout: every count goes back to zero. */
    public void reset() {
        needRefresh = false;
        lastReadTime = 0;
        updateAll(0, 0, 0, 0, 0);
    }

    public void resetLastReadTime() {
        lastReadTime = System.currentTimeMillis();
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
        notifyChanged();
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getMentionedCount() {
        return mentionedCount;
    }

    public long getAnnounceCount() {
        return announceCount;
    }

    public long getClubUnreadCount() {
        return clubUnreadCount;
    }

    /** Likes, comments and mentions: the rows of the message centre. */
    public long getTotalCount() {
        return likeCount + commentCount + mentionedCount + announceCount;
    }

    public UnreadInfo getUnreadInfo() {
        UnreadInfo info = new UnreadInfo();
        info.like_count = likeCount;
        info.comment_count = commentCount;
        info.mentioned_count = mentionedCount;
        return info;
    }

    private void notifyChanged() {
        MessageCounters counters = new MessageCounters();
        counters.likeCount = likeCount;
        counters.praiseCount = likeCount;
        counters.commentCount = commentCount;
        counters.mentionedCount = mentionedCount;
        counters.noticeCount = announceCount;
        counters.systemCount = clubUnreadCount;
        counters.hasUnread = needRefresh || getTotalCount() > 0;
        EventBus.getDefault().post(counters);
    }
}
