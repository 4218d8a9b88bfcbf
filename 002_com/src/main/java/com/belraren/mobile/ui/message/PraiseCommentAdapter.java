package com.belraren.mobile.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.model.message.CommentItemInfo;
import com.belraren.mobile.model.message.PraiseItemInfo;
import com.belraren.mobile.model.message.ReplyComment;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import app.util.NavigationUtils;
import app.util.PendingCounter;
import app.util.VideoCoverPreloader;

import java.util.ArrayList;
import java.util.List;

public class PraiseCommentAdapter extends LoadMoreAdapter {
    private Context context;
    private List<PraiseItemInfo> praises;
    private final int viewType;
    private ImageOptions avatarOptions;

    public PraiseCommentAdapter(Context context, int viewType) {
        super(context);
        this.context = context;
        praises = new ArrayList<>();
        this.viewType = viewType;
        avatarOptions = new ImageOptions();
        avatarOptions.setFailureResId(R.drawable.icon_default_avatar);
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PraiseFragment.TYPE_COMMENT) {
            return new CommentAdapter.CommentViewHolder(inflater.inflate(R.layout.item_message_comment, parent,
                    false), null, null);
        } else {
            return new PraiseViewHolder(inflater.inflate(R.layout.item_message_praise, parent,
                    false));
        }
    }


    @Override
    protected int getDataViewType(int position){
        return viewType;
    }

    @Override
    protected int getDataCount() {
        return praises.size();
    }

    public void addPraises(List<PraiseItemInfo> praiseItems, boolean firstPage) {
        if (praiseItems == null) {
            return;
        }

        if (firstPage) {
            praises.clear();
        }

        praises.addAll(praiseItems);
        notifyDataChanged();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PraiseViewHolder) {
            ((PraiseViewHolder) holder).bind(praises.get(position));
        } else if (holder instanceof CommentAdapter.CommentViewHolder) {
            PraiseItemInfo itemInfo = praises.get(position);
            CommentItemInfo item = new CommentItemInfo();
            item.comment = itemInfo.comment;
            // a liked comment without a reply target shows its own text as the quoted reply
            if(item.comment != null && "like".equals(item.comment.type) && item.comment.reply_to == null) {
                item.comment.reply_id = "1";
                item.comment.reply_to = new ReplyComment();
                item.comment.reply_to.comment = item.comment.content;
                item.comment.reply_to.mentions = item.comment.mentions;
            }

            item.recording = itemInfo.recording;
            item.user = itemInfo.user;
            ((CommentAdapter.CommentViewHolder) holder).bind(item, position);
        }
    }

    public class PraiseViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView, recordImage;
        TextView userNameText, dateText;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_avatar);
            recordImage = itemView.findViewById(R.id.record_image);
            userNameText = itemView.findViewById(R.id.user_name);
            dateText = itemView.findViewById(R.id.praise_date);
        }

        public void bind(PraiseItemInfo praise) {
            VideoCoverPreloader.Companion.preload(praise.recording);
            if (praise.recording != null) {
                ImageLoaderHelper.getLoader().displayImage(praise.recording.small_static_cover_url, recordImage);
            } else {
                ImageLoaderHelper.getLoader().displayImage("", recordImage);
            }

            if (praise.user != null) {
                ImageLoaderHelper.getLoader().displayImage(praise.user.avatar, avatarView, avatarOptions);
                userNameText.setText(praise.user.nick_name);
            } else {
                ImageLoaderHelper.getLoader().displayImage("", avatarView, avatarOptions);
                userNameText.setText("");
            }

            userNameText.requestLayout();
            dateText.setText(praise.time);

            if (praise.user != null) {
                avatarView.setOnClickListener(v -> NavigationUtils.navigateToPersonal(context, praise.user.user_id));
            } else {
                avatarView.setOnClickListener(null);
            }

            itemView.setOnClickListener(v -> {
                if (praise.recording != null) {
                    PendingCounter.getInstance().setValue(8);
                    VideoDataSource.VideoDataSourceBuilder.create(6)
                            .addVideo(praise.recording)
                            .setIndex(0)
                            .apply();
                    NavigationUtils.navigateToVideo(context);
                }
            });
        }
    }
}
