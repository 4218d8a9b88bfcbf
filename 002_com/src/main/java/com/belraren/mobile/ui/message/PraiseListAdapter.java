/*
 * Adapts a list of like notifications for a RecyclerView through LoadMoreAdapter, following the
 * same create, bind and paging flow as the comment list but with a simpler row. Each row shows the
 * video cover, the liker's avatar and name, and the time. Every bind resets all views and
 * listeners because holders are recycled. Tapping a row opens the liker's profile, and tapping the
 * cover opens the video.
 */
package com.belraren.mobile.ui.message;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.common.Navigator;
import com.belraren.mobile.model.message.PraiseItemInfo;
import com.belraren.mobile.ui.video.navigation.VideoNavigation;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class PraiseListAdapter extends LoadMoreAdapter {
    /**
     * This is the backing list, and its size is returned by getDataCount.
     */
    private List<PraiseItemInfo> items;
    private Context context;
    /**
     * Shared by all rows so avatars fall back to the default placeholder.
     */
    private ImageOptions avatarOptions;

    public PraiseListAdapter(Context context) {
        super(context);
        this.context = context;
        items = new ArrayList<>();
        avatarOptions = new ImageOptions();
        avatarOptions.setPlaceholder(R.drawable.icon_personal_def_avatar);
    }

    /**
     * A null list is ignored. With isFirstLoad true the list is replaced, and otherwise the new
     * page is appended. For example, 10 rows plus 10 with false gives 20. A full refresh follows
     * either way.
     */
    public void updateItems(List<PraiseItemInfo> itemList, boolean isFirstLoad){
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
        // The inflater is inherited from LoadMoreAdapter, and the RecyclerView attaches the row
        // itself.
        return new PraiseViewHolder(inflater.inflate(R.layout.item_message_praise, parent, false));
    }

    @Override
    protected void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PraiseViewHolder holder = (PraiseViewHolder) viewHolder;
        holder.bind(items.get(position));
    }

    public class PraiseViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        SimpleDraweeView recordImage;
        TextView userName;
        TextView date;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_avatar);
            recordImage = itemView.findViewById(R.id.record_image);
            userName = itemView.findViewById(R.id.user_name);
            date = itemView.findViewById(R.id.praise_date);
        }

        public void bind(final PraiseItemInfo item) {
            if(item.recording != null){
                ImageLoaderHelper.getInstance().load(item.recording.small_static_cover_url, recordImage);
            } else {
                ImageLoaderHelper.getInstance().load("", recordImage);
            }

            if(item.user != null){
                ImageLoaderHelper.getInstance().load(item.user.avatar, avatar, avatarOptions);
                userName.setText("@" + item.user.nick_name);
            } else {
                ImageLoaderHelper.getInstance().load("", avatar, avatarOptions);
                userName.setText("@");
            }
            // Asks for a new layout pass after the name text changes.
            userName.requestLayout();
            // Unlike comments, the time sits directly on the item rather than on a nested object.
            date.setText(item.time);

            if(item.user != null){
                itemView.setOnClickListener((v -> Navigator.openUserProfile(context, item.user.user_id)));
            } else {
                // Clears the click handler so a row without a user does not keep a stale profile
                // link.
                itemView.setOnClickListener(null);
            }

            // The recording is checked when the cover is tapped, and the builder is launched
            // before the video page opens.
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
