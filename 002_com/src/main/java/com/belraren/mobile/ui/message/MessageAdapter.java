package com.belraren.mobile.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.message.OfficialPublisherInfo;
import com.belraren.mobile.model.message.UnreadInfo;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends LoadMoreAdapter {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_PUBLISHER = 1;
    private final Context context;
    private final List<OfficialPublisherInfo> publishers;
    private final UnreadInfo unreadInfo;
    private static final int HEADER_COUNT = 3;

    class NormalViewHolder extends RecyclerView.ViewHolder {
        private static final int TYPE_COMMENT = 0;
        private static final int TYPE_PRAISE = 1;
        private static final int TYPE_MENTION = 2;

        final ImageView imageView;
        final TextView titleText;
        final TextView unreadCountText;

        NormalViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.normal_image);
            titleText = itemView.findViewById(R.id.normal_title);
            unreadCountText = itemView.findViewById(R.id.unread_count);
        }

        private void bindCommentItem() {
            titleText.setText(R.string.reply);
            imageView.setImageResource(R.drawable.icon_message_comment);

            itemView.setOnClickListener(v -> {
                AppAnalytics.logEvent(AnalyticsEvents.tapCommentMsg, (Bundle) null);
                logEvent(AnalyticsEvents.tapCommentMsg, UnreadManager.getInstance().getCommentCount() > 0 ? 1 : 0);
                NavigationUtils.navigateToCommentList(context);
            });
        }

        private void bindPraiseItem() {
            titleText.setText(R.string.praise);
            imageView.setImageResource(R.drawable.icon_message_collect);
            itemView.setOnClickListener(v -> {
                logEvent(AnalyticsEvents.tapCollectionMsg, UnreadManager.getInstance().getLikeCount() > 0 ? 1 : 0);
                NavigationUtils.navigateToPraiseList(context);
            });
        }

        private void bindMentionItem(){
            titleText.setText(R.string.mentioned_mine);
            imageView.setImageResource(R.drawable.icon_mention);
            itemView.setOnClickListener(v -> {
                logEvent(AnalyticsEvents.tapMentionMsg, UnreadManager.getInstance().getMentionedCount() > 0 ? 1 : 0);
                NavigationUtils.navigateToMentionedList(context);
            });

        }

        void bind(UnreadInfo unreadInfo, int type) {
            long count = 0;
            if (type == TYPE_COMMENT) {
                bindCommentItem();
                count = unreadInfo.comment_count;
            } else if (type == TYPE_PRAISE) {
                bindPraiseItem();
                count = unreadInfo.like_count;
            }else if (type == TYPE_MENTION){
                bindMentionItem();
                count = unreadInfo.mentioned_count;
            }

            setUnreadCount(count);
        }

        private void setUnreadCount(long count) {
            unreadCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            if (count > 0) {
                if (count < 1000) {
                    unreadCountText.setText(String.valueOf(count));
                } else if (count % 1000 == 0) {
                    unreadCountText.setText(String.format(Locale.getDefault(), "%dk", count / 1000));
                } else {
                    unreadCountText.setText(String.format(Locale.getDefault(), "%.1fk", count / 100 / 10f));
                }
            }
        }
    }

    class PublisherViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatarView;
        final TextView nameText;
        final TextView messageText;
        final TextView timeText;
        final View unreadPoint;

        PublisherViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.news_image);
            nameText = itemView.findViewById(R.id.name_text);
            messageText = itemView.findViewById(R.id.message_text);
            timeText = itemView.findViewById(R.id.time_text);
            unreadPoint = itemView.findViewById(R.id.unread_point);
        }

        void bind(OfficialPublisherInfo publisher) {
            if (publisher == null) {
                return;
            }

            if (publisher.avatar != null) {
                ImageLoaderHelper.getLoader().displayImage(publisher.avatar, avatarView);
            } else {
                ImageLoaderHelper.getLoader().displayImage(R.drawable.icon_default_message, avatarView);
            }

            nameText.setText(publisher.nick_name);
            messageText.setText(publisher.message);
            timeText.setText(publisher.create_time);
            unreadPoint.setVisibility(publisher.unread > 0 ? View.VISIBLE : View.INVISIBLE);

            itemView.setOnClickListener(v -> {
                AppAnalytics.logEvent(AnalyticsEvents.tapOfficialMsg, (Bundle) null);
                logEvent(AnalyticsEvents.tapOfficialMsg, publisher.unread > 0 ? 1 : 0);
                NavigationUtils.navigateToOfficialAnnouncement(context, publisher.nick_name, publisher.user_id);
                unreadPoint.setVisibility(View.INVISIBLE);
                publisher.unread = 0;
            });
        }
    }

    public MessageAdapter(Context context) {
        super(context);
        this.context = context;
        publishers = new ArrayList<>();
        unreadInfo = new UnreadInfo();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NORMAL) {
            return new NormalViewHolder(inflater.inflate(R.layout.item_message_normal, parent, false));
        } else if (viewType == TYPE_PUBLISHER) {
            return new PublisherViewHolder(inflater.inflate(R.layout.item_message_publisher, parent, false));
        }

        return null;
    }


    @Override
    public int getDataViewType(int position){
        if(position < HEADER_COUNT ){
            return TYPE_NORMAL;
        }
        return TYPE_PUBLISHER;

    }

    @Override
    protected int getDataCount() {
        return HEADER_COUNT + publishers.size();
    }

    public void addPublishers(List<OfficialPublisherInfo> publishers, boolean firstPage){
        if(publishers == null){
            return;
        }

        if(firstPage){
            this.publishers.clear();
        }

        this.publishers.addAll(publishers);
        notifyDataChanged();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalViewHolder) {
            ((NormalViewHolder) holder).bind(unreadInfo, position);
        } else if (holder instanceof PublisherViewHolder) {
            ((PublisherViewHolder) holder).bind(publishers.get(position - HEADER_COUNT));
        }
    }

    public void updateUnreadInfo(UnreadInfo unreadInfo) {
        if (unreadInfo == null) {
            return;
        }

        this.unreadInfo.like_count = unreadInfo.like_count;
        this.unreadInfo.comment_count = unreadInfo.comment_count;
        this.unreadInfo.mentioned_count = unreadInfo.mentioned_count;

    }

    private void logEvent(String name, int isNew) {
        Bundle params = new Bundle();
        params.putString("new", String.valueOf(isNew));
        AppAnalytics.logEvent(name, params);
    }
}
