/*
 * Adapts a list of comment and reply notifications for a RecyclerView through LoadMoreAdapter,
 * which supplies the inflater and calls getDataCount, onCreateDataViewHolder and
 * onBindDataViewHolder. updateItems either replaces the list with a first page or appends a later
 * page. Each bind rewrites every view and listener, because holders are recycled and would
 * otherwise show a previous row's data. Tapping a row opens the commenter's profile, and tapping
 * the cover opens the video.
 */
package com.belraren.mobile.ui.message;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.common.Navigator;
import com.belraren.mobile.model.message.CommentItemInfo;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.video.navigation.VideoNavigation;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends LoadMoreAdapter {
    /**
     * This is the only data store, and its size is reported through getDataCount.
     */
    private final List<CommentItemInfo> items;
    private final Context context;
    /**
     * Built once and shared by every row so avatars show the default placeholder while loading or
     * when the URL is empty.
     */
    private final ImageOptions avatarOptions;

    public CommentListAdapter(Context context) {
        super(context);
        this.context = context;
        items = new ArrayList<>();
        avatarOptions = new ImageOptions();
        avatarOptions.setPlaceholder(R.drawable.icon_personal_def_avatar);

    }

    /**
     * A null list is ignored and no refresh happens. With isFirstLoad true the old rows are
     * cleared first, and otherwise the new ones are appended. For example, 20 rows plus a page of
     * 20 with false gives 40, but with true gives 20. An empty list with true clears everything
     * and still refreshes.
     */
    public void updateItems(List<CommentItemInfo> itemList, boolean isFirstLoad){
        if(itemList != null){
            if(isFirstLoad){
                items.clear();
            }
            items.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // The inflater is inherited from LoadMoreAdapter. attachToRoot is false because the
        // RecyclerView attaches the row itself.
        return new CommentViewHolder(inflater.inflate(R.layout.item_message_comment, parent, false));
    }

    @Override
    protected void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        // The position is used directly as an index into items.
        holder.bind(items.get(position));
    }

    class CommentViewHolder extends RecyclerView.ViewHolder{
        final SimpleDraweeView avatar;
        final SimpleDraweeView recordImage;
        final TextView userName;
        final TextView content;
        final TextView date;
        final TextView tip;
        final ConstraintLayout myselfLayout;
        final TextView myselfId;
        final TextView myselfComment;

        CommentViewHolder(View itemView){
            super(itemView);
            avatar = itemView.findViewById(R.id.user_avatar);
            recordImage = itemView.findViewById(R.id.record_image);
            userName = itemView.findViewById(R.id.comment_user);
            content = itemView.findViewById(R.id.comment_content);
            date = itemView.findViewById(R.id.comment_date);
            tip = itemView.findViewById(R.id.comment_tip);
            myselfLayout = itemView.findViewById(R.id.myself_comment_layout);
            myselfId = itemView.findViewById(R.id.myself_id);
            myselfComment =itemView.findViewById(R.id.myself_comment);
        }

        void bind(final CommentItemInfo item){
            if(item.recording != null){
                ImageLoaderHelper.getInstance().load(item.recording.small_static_cover_url, recordImage);
            } else {
                ImageLoaderHelper.getInstance().load("", recordImage);
            }

            if(item.user != null){
                ImageLoaderHelper.getInstance().load(item.user.avatar, avatar, avatarOptions);
                // Names are shown with a leading "@", and a missing user leaves just "@".
                userName.setText("@" + item.user.nick_name);
            } else {
                ImageLoaderHelper.getInstance().load("", avatar, avatarOptions);
                userName.setText("@");
            }

            if(item.comment != null){
                content.setText(item.comment.content);
                date.setText(item.comment.time);
                // comment/reply
                if(item.comment.reply_id > 0){
                    tip.setText(context.getResources().getString(R.string.reply_your_comment));
                    myselfLayout.setVisibility(View.VISIBLE);
                    myselfId.setText("@" + LoginManager.getInstance().getUserId());
                    myselfComment.setText(item.comment.reply_to.comment);
                } else{
                    tip.setText(context.getResources().getString(R.string.comment_your_video));
                    myselfLayout.setVisibility(View.GONE);
                }
            } else {
                content.setText("");
                date.setText("");
                tip.setText("");
                // The quoted block must be hidden here too, or a recycled reply row would keep
                // showing it.
                myselfLayout.setVisibility(View.GONE);
            }

            if(item.user != null){
                itemView.setOnClickListener((v -> Navigator.openUserProfile(context, item.user.user_id)));
            } else {
                // Clears the listener so a recycled row cannot open the previous user's profile.
                itemView.setOnClickListener(null);
            }

            // The recording check happens at tap time inside the lambda, so rows without a
            // recording ignore the tap. The launch builder is set up with the recording at
            // position 0 before the video page is opened.
            recordImage.setOnClickListener((v -> {
                if(item.recording != null) {
                    VideoNavigation.LaunchBuilder.create(6)
                            .setRecording(item.recording)
                            .setPosition(0)
                            .launch();
                    Navigator.openVideoPage(context);
                }
            }));
        }
    }
}
